package speech.synthesis;

/**
 * 字节工具类
 */
public class ByteUtils {

    /**
     * 两个byte数组拼接为一个数组
     *
     * @param a 数组a
     * @param b 数组b
     * @return 拼接后的数组
     */
    public static byte[] concat(byte[] a, byte[] b)
    {
        // A null input counts as empty; only two nulls give null, otherwise the other array is
        // returned itself, not a copy.
        if (a == null && b == null)
            return null;

        if (a == null)
            return b;

        if (b == null)
            return a;

        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * 将多个byte数组拼接为一个
     * @param args 数组列表
     * @return 拼接好的byte数组
     */
    public static byte[] concatAll(byte[]... args) {
        if (args == null) {
            return null;
        }

        // Starting from null makes the first concat return the first array itself; an empty
        // argument list gives null.
        byte[] data = null;
        for (byte[] item : args) {
            data = concat(data, item);
        }
        return data;
    }

    /**
     * 从字节数组中读取Int类型
     *
     * @param bb     字节数组
     * @param offset 字节从哪个位置起偏移offset字节开始读
     * @return int值
     */
    public static int readInt(byte[] bb, int offset) {
        // Little-endian: the byte at offset is the lowest, and offset + 3 must be inside the
        // array.
        int s0 = bb[offset] & 0xff; // 最低位
        int s1 = bb[offset + 1] & 0xff;
        int s2 = bb[offset + 2] & 0xff;
        int s3 = bb[offset + 3] & 0xff; // 最高位

        return (s3 << 24) | (s2 << 16) | (s1 << 8) | s0;
    }

    /**
     * int值转字节数组
     *
     * @param value 源整数
     * @return 字节数组
     */
    public static byte[] intToBytes(int value) {
        // Inverse of readInt: 0x01020304 gives the bytes 04 03 02 01.
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }
}
