/*
 * Two strings held in final fields.
 */
package event;

/**
 * A text, with an optional extra such as the file name of an uploaded file's url.
 */
public class ContentChangeEvent {

    public final String content;
    public final String extra;

    /**
     * The one-argument form leaves extra null.
     */
    public ContentChangeEvent(String content) {
        this(content, null);
    }

    public ContentChangeEvent(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }
}
