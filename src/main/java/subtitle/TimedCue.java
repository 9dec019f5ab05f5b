package subtitle;

import jb.b_2;

/**
 * A cue with the time span in which it shows.
 */
public final class TimedCue {

    public final b_2 cue;
    public final long startTime;
    public final long endTime;

    public TimedCue(b_2 cue, long startTime, long endTime) {
        this.cue = cue;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
