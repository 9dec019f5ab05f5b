/*
 * No data; posting an event of this type is the whole message.
 */
package event;

public class PageFinishedEvent {
}
