/*
 * AudioRecorder makes these two calls: once on the first captured audio, and with code -2002 on
 * failure.
 */
package app.speech;

/**
 * State of the microphone recording, reported by AudioRecorder from its recording thread.
 */
public interface SpeechEventListener {
    void onAudioStart();

    void onAudioError(int errorCode, String errorMessage);
}
