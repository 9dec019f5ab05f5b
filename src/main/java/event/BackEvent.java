/*
 * One shared instance is posted every time, since the event holds no state.
 */
package event;

/**
 * A signal without data; the post's tag tells what happened (back, setting, voice over...).
 */
public class BackEvent {

    public static final BackEvent INSTANCE = new BackEvent();
}
