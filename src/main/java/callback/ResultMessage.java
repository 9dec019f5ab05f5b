/*
 * Holds a status code and message in public fields with matching accessors, so either route reads
 * or changes them.
 */
package callback;

/**
 * 合成结果消息：服务端回送的状态码与说明，交给 AudioFileManager.onResult 处理。
 */
public class ResultMessage {

    public int code;
    public String message;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
