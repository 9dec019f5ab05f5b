/*
 * Callback told when the session connection comes up or goes down.
 */
package state;

/**
 * 会话连接状态回调
 */
public interface StateCallback {

    void onConnected();

    void onDisconnected();
}
