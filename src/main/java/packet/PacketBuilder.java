/*
 * Lays out the packets of the synthesis protocol: buildRequest makes a header that carries only
 * the command, and buildTokenPacket makes a session-request body.
 */
package packet;

import java.nio.charset.StandardCharsets;

import callback.SynthesisCallback;
import speech.synthesis.ByteUtils;
import transport.PacketSender;

/**
 * 语音合成协议的数据包。
 * 包头 8 字节：第 0 字节为命令字，第 1 字节为语速参数，第 4-7 字节为整包长度（小端，由 Session.send 写入）。
 * 包体中的整数均为 4 字节小端。
 */
public class PacketBuilder {

    /** 令牌请求包（无包体） */
    public static final int CMD_TOKEN_REQUEST = 1;
    /** 令牌应答包：包体为令牌，大于 0 为有效令牌，否则为错误码 */
    public static final int CMD_TOKEN_REPLY = 2;
    /** 会话请求包：包体为 令牌、页内序号、页内包数、UTF-8 文本 */
    public static final int CMD_SYNTHESIZE = 31;
    /** 音频包：包体为 页内序号、mp3 数据 */
    public static final int CMD_AUDIO = 32;
    /** 结果包：包体为 状态码、UTF-8 说明 */
    public static final int CMD_RESULT = 33;

    /**
     * 构造包头
     *
     * @param cmd 命令字
     */
    public static byte[] buildRequest(int cmd) {
        byte[] header = new byte[8];
        // Only the command byte is written, so the other header bytes stay 0 until filled
        // elsewhere; a command above 255 keeps only its low byte.
        header[0] = (byte) cmd;
        return header;
    }

    /**
     * 构造带令牌的会话请求包体
     *
     * @param order 页内序号，从 1 开始
     * @param count 本页包数
     * @param cb    合成回调（协议中不携带）
     * @param text  要合成的文本，为 null 时按空文本发送
     */
    public static byte[] buildTokenPacket(int order, int count, SynthesisCallback cb, String text) {
        // A null text sends no text bytes, so the body is always at least 12 bytes.
        byte[] content = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        // PacketSender.token is read when this runs, so the body carries whatever token is current
        // then; the text "ab" gives a 14-byte body.
        return ByteUtils.concatAll(ByteUtils.intToBytes(PacketSender.token), ByteUtils.intToBytes(order),
                ByteUtils.intToBytes(count), content);
    }
}
