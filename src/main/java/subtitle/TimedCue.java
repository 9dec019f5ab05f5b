/*
 * Immutable pairing of a Cue with the start and end times that bound when it shows.
 */
package subtitle;

/**
 * A cue with the time span in which it shows.
 */
public final class TimedCue {

    public final Cue cue;
    public final long startTime;
    public final long endTime;

    public TimedCue(Cue cue, long startTime, long endTime) {
        this.cue = cue;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
