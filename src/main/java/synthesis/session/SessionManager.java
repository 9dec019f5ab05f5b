/*
 * Keeps sessions in a SparseArray keyed by id, creates them in startSession, and registers itself
 * as both listeners of each session. Received packets are forwarded to a single PacketSink.
 * Connected, timeout and failure reports become per-session StateCallback calls, and timeout or
 * failure also closes and unregisters the session. Observers in listeners are notified only
 * through changeState, which also restarts a session.
 */
package synthesis.session;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import data.DataListener;
import data.PacketSink;
import state.SessionObserver;
import state.StateCallback;
import state.StateListener;

/**
 * 会话管理器
 */
public class SessionManager implements DataListener, StateListener {

    public SparseArray<Session> sessions;
    public PacketSink listener;
    public List<SessionObserver> listeners;
    public SparseArray<StateCallback> callbacks;

    /**
     * 初始化
     */
    public SessionManager() {
        sessions = new SparseArray<>();
        callbacks = new SparseArray<>();
    }

    @Override
    public void onData(byte[] header, byte[] body, int offset, int size, int sessionId) {
        if (listener != null) {
            listener.onPacket(header, body, offset, size, sessionId);
        }
    }

    /**
     * 通知订阅者并重新开启会话
     */
    public synchronized void changeState(int state) {
        // The one argument serves both as the event state passed to observers and as the id of the
        // session restarted; the error code is always 6.
        notifyListeners(state, 6);
        startSession(state);
    }

    /**
     * 通知订阅者
     */
    public final void notifyListeners(int state, int errorCode) {
        if (null == listeners) {
            return;
        }
        // Iteration holds the list's lock so observers are called one at a time.
        synchronized (listeners) {
            ListIterator<SessionObserver> iterator = this.listeners.listIterator();
            while (iterator.hasNext()) {
                iterator.next().onSessionEvent(state, errorCode);
            }
        }
    }

    public final void removeSession(Session session) {
        // 4 表示会话已关闭
        if (session != null && session.getState() != 4) {
            session.close();
            unregisterSession(session);
        }
    }

    public void addListener(SessionObserver listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // An observer already in the list, by equals, is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 发送数据
     */
    public void sendData(byte[] header, byte[] body, int sessionId) {
        // Data for an id with no session is dropped.
        Session session = getSession(sessionId);
        if (null != session) {
            session.send(header, body);
        }
    }

    @Override
    public void onStateChanged(Session session, int state) {
        dispatchState(session, state);
    }

    /**
     * 处理会话状态
     */
    public final void dispatchState(Session session, int state) {
        int sessionId = session.getSessionId();
        // Any state other than 3, 5 or 6 is ignored.
        switch (state) {
            // 已连接
            case 3:
                if (callbacks != null) {
                    StateCallback callback = callbacks.get(sessionId);
                    if (callback != null) {
                        callback.onConnected();
                    }
                }
                break;
            // 连接超时或连接失败
            case 5:
            case 6:
                // The session is closed and removed before the callback runs; its close() reports
                // state 4 back here, which falls through this switch. The callback itself stays
                // registered for the next session with this id.
                removeSession(session);
                if (callbacks != null) {
                    StateCallback callback = callbacks.get(sessionId);
                    if (callback != null) {
                        callback.onDisconnected();
                    }
                }
                break;
        }
    }

    /**
     * 设置回调
     */
    public void setCallback(int sessionId, StateCallback callback) {
        this.callbacks.put(sessionId, callback);
    }

    /**
     * 设置数据监听器
     */
    public void setListener(PacketSink listener) {
        this.listener = listener;
    }

    /**
     * 获取会话
     */
    public Session getSession(int sessionId) {
        return sessions.get(sessionId);
    }

    /**
     * 停止会话
     */
    public void stopSession(int sessionId) {
        removeSession(getSession(sessionId));
    }

    /**
     * 开启会话
     */
    public final void startSession(int sessionId) {
        // Any existing session with this id is closed and removed first.
        removeSession(getSession(sessionId));

        Session session = null;
        // Only id 0 creates a session, a SpeechSession; other ids return with nothing registered.
        switch (sessionId) {
            case 0:
                session = new SpeechSession(sessionId);
                break;
        }

        if (session == null) {
            return;
        }

        sessions.put(sessionId, session);
        // Both listeners are set before connect(), so the connected report from the send thread
        // reaches this manager.
        session.setDataListener(this);
        session.setStateListener(this);
        session.connect();
    }

    /**
     * 反注册会话
     */
    public final void unregisterSession(Session session) {
        sessions.remove(sessions.indexOfValue(session));
    }

}
