/*
 * One method that receives a packet's header, body, offset, size and session id.
 */
package data;

/**
 * 会话收到一个完整数据包（8 字节包头 + 包体）
 */
public interface DataListener {

    void onData(byte[] header, byte[] body, int offset, int size, int sessionId);
}
