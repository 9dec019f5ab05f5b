package ttsserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the TTS server that synthesis.session.SpeechSession connects to (the real one
 * can't be had here). It listens on loopback and answers the project's packets (packet.PacketBuilder):
 * a token request gets a new token (or -2101 when started with refuseTokens), and each synthesis
 * request gets the mp3 of its text, spoken by espeak-ng and encoded by lame, or a result packet with
 * an error code. Start it with {@code java ttsserver.TtsServer [port]}, then run the app with
 * {@code -Dtts.host=127.0.0.1 -Dtts.port=PORT}.
 */
public class TtsServer implements AutoCloseable {

    public static final int CMD_TOKEN_REQUEST = 1;
    public static final int CMD_TOKEN_REPLY = 2;
    public static final int CMD_SYNTHESIZE = 31;
    public static final int CMD_AUDIO = 32;
    public static final int CMD_RESULT = 33;

    public final ServerSocket serverSocket;
    public final boolean refuseTokens;
    public final Set<Integer> tokens = ConcurrentHashMap.newKeySet();
    public final SecureRandom random = new SecureRandom();

    public TtsServer(int port, boolean refuseTokens) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.refuseTokens = refuseTokens;
        Thread acceptor = new Thread(this::acceptLoop, "tts-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "tts-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the packets of one connection in the order they come. */
    public void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                in.readFully(header);
                int length = ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] body = new byte[Math.max(0, length - 8)];
                in.readFully(body);
                switch (header[0]) {
                    case CMD_TOKEN_REQUEST:
                        int token = refuseTokens ? -2101 : newToken();
                        write(out, CMD_TOKEN_REPLY, ints(token));
                        break;
                    case CMD_SYNTHESIZE:
                        answerSynthesis(out, body, header[1] & 0xff);
                        break;
                    default:
                        write(out, CMD_RESULT, concat(ints(-1), utf8("未知请求")));
                }
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            System.err.println("tts server: " + e);
        }
    }

    public int newToken() {
        int token = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        tokens.add(token);
        return token;
    }

    public void answerSynthesis(OutputStream out, byte[] body, int speed) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        int token = buffer.getInt();
        int order = buffer.getInt();
        buffer.getInt(); // packets on this page
        String text = new String(body, 12, body.length - 12, StandardCharsets.UTF_8);
        if (!tokens.contains(token)) {
            write(out, CMD_RESULT, concat(ints(-2101), utf8("权限校验未通过")));
            return;
        }
        try {
            write(out, CMD_AUDIO, concat(ints(order), synthesize(text, speed)));
        } catch (IOException | InterruptedException e) {
            write(out, CMD_RESULT, concat(ints(-1), utf8("合成失败：" + e.getMessage())));
        }
    }

    /** Speaks the text with espeak-ng (Mandarin voice for Chinese text) and encodes it as mp3. */
    public static byte[] synthesize(String text, int speed) throws IOException, InterruptedException {
        if (text.trim().isEmpty()) {
            return new byte[0];
        }
        String voice = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)
                ? "cmn" : "en";
        String rate = String.valueOf(speed > 0 ? Math.max(80, Math.min(450, speed)) : 175);
        byte[] wav = run(utf8(text), "espeak-ng", "--stdout", "-b", "1", "-v", voice, "-s", rate);
        return run(wav, "lame", "--quiet", "-", "-");
    }

    public static byte[] run(byte[] input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread feeder = new Thread(() -> {
            try (OutputStream stdin = process.getOutputStream()) {
                stdin.write(input);
            } catch (IOException ignored) {
                // the process ended early; its exit code tells
            }
        });
        feeder.start();
        byte[] output;
        try (InputStream stdout = process.getInputStream()) {
            output = stdout.readAllBytes();
        }
        feeder.join();
        if (process.waitFor() != 0 || output.length == 0) {
            throw new IOException(command[0] + " failed");
        }
        return output;
    }

    public static void write(OutputStream out, int cmd, byte[] body) throws IOException {
        byte[] header = new byte[8];
        header[0] = (byte) cmd;
        ByteBuffer.wrap(header, 4, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(8 + body.length);
        out.write(concat(header, body));
        out.flush();
    }

    public static byte[] ints(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream joined = new ByteArrayOutputStream(a.length + b.length);
        joined.writeBytes(a);
        joined.writeBytes(b);
        return joined.toByteArray();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6062;
        TtsServer server = new TtsServer(port, false);
        System.out.println("TTS stand-in server on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
