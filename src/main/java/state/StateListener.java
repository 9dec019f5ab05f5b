/*
 * Callback told of each session's state change, together with the session itself.
 */
package state;

import synthesis.session.Session;

/**
 * 会话状态监听：3 已连接，4 已关闭，5 连接超时，6 连接失败
 */
public interface StateListener {

    void onStateChanged(Session session, int state);
}
