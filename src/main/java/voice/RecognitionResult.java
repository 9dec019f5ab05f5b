/*
 * Immutable holder of one recognition: a code, the recognised text, and a filtered text that may
 * be null.
 */
package voice;

/**
 * Recognised text as the voice overlay and the chat page receive it. A code of -1 marks a result
 * whose text was filtered; the page then gets the filtered text.
 */
public class RecognitionResult {
    private final int code;
    private final String content;
    private final String filteredContent;

    /**
     * Plain results get code 0 and no filtered text.
     */
    public RecognitionResult(String content) {
        this(0, content, null);
    }

    public RecognitionResult(int code, String content, String filteredContent) {
        this.code = code;
        this.content = content;
        this.filteredContent = filteredContent;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same value as getContent.
     */
    public String getText() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public String getFilteredContent() {
        return filteredContent;
    }

    @Override
    public String toString() {
        // Used for logging; null fields print as "null".
        return "code=" + code + ", content=" + content + ", filteredContent=" + filteredContent;
    }
}
