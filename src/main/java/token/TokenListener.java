/*
 * Callback for the token request: one method for a token arriving, another for a timeout.
 */
package token;

/**
 * Connection token of the recognition service.
 */
public interface TokenListener {
    void onToken();

    void onTimeout();
}
