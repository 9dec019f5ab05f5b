/*
 * Process-wide flag, volatile so threads that set it and threads that read it see the latest
 * value.
 */
package state;

/**
 * Whether a recognition is under way, from the start of the audio upload to its result.
 */
public final class RecognizeState {
    public static volatile boolean active;

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
