/*
 * Turns on the synthesis log through a static switch, so calling enable on any instance turns it
 * on for the whole process.
 */
package voice;

import android.content.Context;

import speech.synthesis.SynthesisLog;

/**
 * Debug mode of the voice features: turns on the speech synthesis log.
 */
public class DebugModeHelper {
    private final Context context;

    public DebugModeHelper(Context context) {
        this.context = context;
    }

    public void enable() {
        SynthesisLog.setEnabled(true);
    }
}
