/*
 * Process-wide volatile flag; PacketSender.send turns it on before each request.
 */
package state;

/**
 * 语音合成是否正在进行（已发出合成请求、尚未收齐音频包）。
 */
public class SynthesisStatus {

    public static volatile boolean active;

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
