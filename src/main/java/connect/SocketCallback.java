package connect;

/**
 * 合成数据回调
 */
public interface SocketCallback {

    /**
     * 收到一个音频包
     *
     * @param data         包体：前 4 字节为页内序号，其后为 mp3 数据
     * @param packageOrder 页内序号，从 1 开始
     */
    void onData(byte[] data, int packageOrder);

    /**
     * 服务端回送的结果（错误）
     */
    void onResult(int status, String message);
}
