package com.myhexin.recognize.library.jni;

/**
 * Stand-in for the speech vendor's native silence detection (JNI), which can't be had here. It
 * measures silence from each frame's energy: a frame whose RMS reaches SPEECH_RMS is speech.
 */
public class NativeNoiseSup {
    public static boolean canUse = true;

    private static final int SAMPLE_RATE = 16000;
    private static final double SPEECH_RMS = 500;

    private boolean speechHeard;
    private long silenceMs;

    public int init() {
        speechHeard = false;
        silenceMs = 0;
        return 0;
    }

    /**
     * @return the silence so far in ms, negative while no speech has been heard yet
     */
    public int getNoiseLen(short[] frame, int len) {
        double sum = 0;
        for (int i = 0; i < len; i++) {
            sum += (double) frame[i] * frame[i];
        }
        if (len > 0 && Math.sqrt(sum / len) >= SPEECH_RMS) {
            speechHeard = true;
            silenceMs = 0;
            return 0;
        }
        silenceMs += len * 1000L / SAMPLE_RATE;
        return (int) (speechHeard ? silenceMs : -silenceMs);
    }
}
