package voice;

import android.content.Context;

/**
 * Creates the voice input of the chat view.
 */
public class VoiceRecognizerFactory {

    public VoiceRecognizer create(Context context) {
        return new VoiceRecognizer(context);
    }
}
