/*
 * Makes a new VoiceRecognizer on every create call; nothing is cached or shared between calls.
 */
package voice;

import android.content.Context;

/**
 * Creates the voice input of the chat view.
 */
public class SpeechSynthesizerFactory {

    public VoiceRecognizer create(Context context) {
        return new VoiceRecognizer(context);
    }
}
