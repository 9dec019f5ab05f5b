package subtitle;

import java.util.List;

/**
 * A subtitle: a sorted list of event times and the cues shown at a time.
 */
public interface Subtitle {

    /** Index of the first event time after timeUs, or -1 when there is none. */
    int getNextEventTimeIndex(long timeUs);

    /** Event time at the given index. */
    long getEventTime(int index);

    /** Cues shown at timeUs. */
    List<Cue> getCues(long timeUs);

    /** Number of event times. */
    int getEventTimeCount();
}
