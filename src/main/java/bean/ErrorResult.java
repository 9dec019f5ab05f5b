/*
 * A mutable pair; the code starts at 0 and the message at null until they are set.
 */
package bean;

/**
 * Code and description of a recording stop or an error, sent to the main thread.
 */
public class ErrorResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
