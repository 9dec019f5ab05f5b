package synthesis.session;

/**
 * 合成会话
 */

public class SpeechSession extends Session {
    public SpeechSession(int sessionId) {
        super(sessionId);
        this.host = "tts-server.example";
        this.port = 6062;
    }
}
