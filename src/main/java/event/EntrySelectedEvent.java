/*
 * Both fields are public and can change after construction.
 */
package event;

/**
 * A tapped shortcut entry: its name and its link.
 */
public class EntrySelectedEvent {

    public String name;
    public String url;

    public EntrySelectedEvent(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
