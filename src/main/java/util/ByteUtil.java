/*
 * Turns raw 16-bit PCM bytes into sample values.
 */
package util;

/**
 * Byte conversions of 16-bit little-endian PCM audio.
 */
public final class ByteUtil {

    public static short[] toShorts(byte[] data) {
        short[] samples = new short[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked to 0..255 and the high byte is shifted with its sign. So
            // bytes 0x34, 0x12 give 0x1234, and 0x00, 0x80 give -32768. A trailing odd byte is
            // dropped.
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return samples;
    }
}
