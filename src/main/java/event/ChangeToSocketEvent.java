/*
 * Carries no fields; the type of the event alone is the signal.
 */
package event;

public class ChangeToSocketEvent {
}
