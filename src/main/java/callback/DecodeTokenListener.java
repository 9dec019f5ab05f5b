/*
 * Both callbacks carry only an int code from the service.
 */
package callback;

/**
 * Answers of the recognition service to the request for a decoding token.
 */
public interface DecodeTokenListener {
    /**
     * @param errorCode -2101 permission refused, 2 queued
     */
    void onDecodeStatus(int errorCode);

    void onDecodeToken(int errorCode);
}
