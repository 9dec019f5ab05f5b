/*
 * Has the same parameter list as DataListener's onData, under the name onPacket.
 */
package data;

/**
 * 会话管理器把收到的数据包交给它解析
 */
public interface PacketSink {

    void onPacket(byte[] header, byte[] body, int offset, int size, int sessionId);
}
