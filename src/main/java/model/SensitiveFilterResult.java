/*
 * Holds the filter's reply; both content getters return data, so callers get the same text whether
 * or not words were masked.
 */
package model;

/**
 * The filter's answer for a question: code -1 means words were masked, and data then holds the
 * masked text; otherwise data holds the text to send as it is.
 */
public class SensitiveFilterResult {

    private int code;
    private String data;
    private String msg;

    public SensitiveFilterResult() {
    }

    /** A text that was not sent to the filter. */
    public SensitiveFilterResult(String content) {
        // Leaves code at 0, so getCode never gives -1 for such a result.
        this.data = content;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContent() {
        return data;
    }

    public String getFilteredContent() {
        return data;
    }
}
