/*
 * A Session bound to the speech synthesis server, with host and port read from system properties
 * and defaults used when unset.
 */
package synthesis.session;

/**
 * 合成会话
 */

public class SpeechSession extends Session {
    public SpeechSession(int sessionId) {
        super(sessionId);
        // The settings tts.host and tts.port point the session at another server.
        this.host = System.getProperty("tts.host", "tts-server.example");
        this.port = Integer.getInteger("tts.port", 6062);
    }
}
