/*
 * Two outcomes, each passing a single int: a token or an error code.
 */
package connect;

/**
 * 令牌校验结果
 */
public interface ConnectCallback {

    void onSuccess(int token);

    void onFailure(int errorCode);
}
