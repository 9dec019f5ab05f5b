/*
 * Event carrying one boolean value in a final field.
 */
package event;

public class BooleanEvent {

    public final boolean value;

    public BooleanEvent(boolean value) {
        this.value = value;
    }
}
