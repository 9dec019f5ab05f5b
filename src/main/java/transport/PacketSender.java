/*
 * Runs the speech synthesis connection through one shared SessionManager on session 0. connect
 * must come first: it builds a Dispatcher that is both the session's packet sink and its state
 * listener, then starts the session. requestToken and send then write packets, and the Dispatcher
 * routes each reply by its command byte to the registered callbacks. state and token are static
 * and volatile, so every caller shares them and reads them across threads.
 */
package transport;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import connect.ConnectCallback;
import connect.SocketCallback;
import data.PacketSink;
import packet.PacketBuilder;
import speech.synthesis.ByteUtils;
import speech.synthesis.SynthesisLog;
import state.StateCallback;
import state.SynthesisStatus;
import synthesis.session.SessionManager;

/**
 * 语音合成的发送端：持有唯一的 SessionManager（会话 0），发送请求包，
 * 并把收到的应答包解析后交给通讯服务登记的回调。
 */
public class PacketSender {

    /**
     * Created once at class load. Every connect reuses it and replaces session 0's callback and
     * listener.
     */
    public static final SessionManager sessionManager = new SessionManager();

    /** 0 空闲，1 合成请求已发出 */
    public static volatile int state;

    /** 服务端发放的令牌，随每个会话请求包发送 */
    public static volatile int token;

    /**
     * 登记回调并（重新）建立会话 0；连接成功后 StateCallback.onConnected 会请求令牌
     */
    public static void connect(StateCallback stateCallback, ConnectCallback connectCallback,
                               SocketCallback socketCallback) {
        Dispatcher dispatcher = new Dispatcher(stateCallback, connectCallback, socketCallback);
        sessionManager.setCallback(0, dispatcher);
        sessionManager.setListener(dispatcher);
        sessionManager.startSession(0);
    }

    /**
     * 请求令牌
     */
    public static void requestToken(int sessionId) {
        // A token request carries only the built header; its body is null.
        sessionManager.sendData(PacketBuilder.buildRequest(PacketBuilder.CMD_TOKEN_REQUEST), null, sessionId);
    }

    /**
     * 发送一个会话请求包
     *
     * @param header 包头（复制后写入语速）
     * @param body   包体
     * @param speed  语速参数
     */
    public static void send(byte[] header, byte[] body, int speed) {
        // Cloned so the caller's header template is not changed. Byte 1 then takes the speed,
        // truncated to a byte: 300 becomes 44.
        byte[] packetHeader = header.clone();
        packetHeader[1] = (byte) speed;
        // Both flags are set before the packet leaves, so a reply that arrives at once already
        // sees a request in progress.
        setState(1);
        SynthesisStatus.setActive(true);
        sessionManager.sendData(packetHeader, body, 0);
    }

    public static void setState(int newState) {
        state = newState;
    }

    /**
     * 解析应答包并转交回调；连接失败或超时时以 -2001 结束本次合成
     */
    public static class Dispatcher implements PacketSink, StateCallback {

        public final StateCallback stateCallback;
        public final ConnectCallback connectCallback;
        public final SocketCallback socketCallback;

        public Dispatcher(StateCallback stateCallback, ConnectCallback connectCallback,
                          SocketCallback socketCallback) {
            this.stateCallback = stateCallback;
            this.connectCallback = connectCallback;
            this.socketCallback = socketCallback;
        }

        @Override
        public void onConnected() {
            // Each callback may be null, and every call to one is guarded.
            if (stateCallback != null) {
                stateCallback.onConnected();
            }
        }

        @Override
        public void onDisconnected() {
            SynthesisLog.error("语音合成--服务连接失败");
            if (stateCallback != null) {
                stateCallback.onDisconnected();
            }
            // A lost or failed connection also ends the synthesis under way with code -2001,
            // through the same onResult path that a result packet uses.
            if (socketCallback != null) {
                socketCallback.onResult(-2001, "网络连接不可用");
            }
        }

        @Override
        public void onPacket(byte[] header, byte[] body, int offset, int size, int sessionId) {
            // Copies just the payload, size bytes from offset, so each branch reads from index 0.
            byte[] content = Arrays.copyOfRange(body, offset, offset + size);
            switch (header[0]) {
                case PacketBuilder.CMD_TOKEN_REPLY:
                    // The first four bytes hold the token. Only a positive value is kept and
                    // reported as success; zero or a negative value goes to onFailure.
                    int value = ByteUtils.readInt(content, 0);
                    if (value > 0) {
                        token = value;
                        if (connectCallback != null) {
                            connectCallback.onSuccess(value);
                        }
                    } else if (connectCallback != null) {
                        connectCallback.onFailure(value);
                    }
                    break;
                case PacketBuilder.CMD_AUDIO:
                    if (socketCallback != null) {
                        // The whole payload is passed on, together with the int read from its
                        // first four bytes.
                        socketCallback.onData(content, ByteUtils.readInt(content, 0));
                    }
                    break;
                case PacketBuilder.CMD_RESULT:
                    if (socketCallback != null) {
                        // A result is an int code followed by the message as UTF-8 text from byte
                        // 4 on. A payload shorter than 4 bytes makes the String constructor throw.
                        socketCallback.onResult(ByteUtils.readInt(content, 0),
                                new String(content, 4, content.length - 4, StandardCharsets.UTF_8));
                    }
                    break;
                default:
                    // Unknown commands are only logged and then dropped.
                    SynthesisLog.error("语音合成--未知数据包：" + header[0]);
            }
        }
    }
}
