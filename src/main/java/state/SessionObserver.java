/*
 * Callback for session events, each given with a state and an error code.
 */
package state;

/**
 * 会话事件订阅者
 */
public interface SessionObserver {

    void onSessionEvent(int state, int errorCode);
}
