/*
 * Event with one final string field.
 */
package event;

/**
 * The user id that the page reported through an alert.
 */
public class JsAlertEvent {

    public final String userId;

    public JsAlertEvent(String userId) {
        this.userId = userId;
    }
}
