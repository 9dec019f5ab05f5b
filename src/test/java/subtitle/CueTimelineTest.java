/*
 * Checks how CueTimeline turns timed cues into one sorted list of distinct start and end times,
 * finds the next time after a given one, and builds the cues active at a time, numbering the unset
 * lines.
 */
package subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CueTimelineTest {

    private final Cue placed = new Cue(5f, 0);
    /**
     * Both cues without a place use -Float.MAX_VALUE as their line, and the test expects it to be
     * replaced: early starts at 1, so it gets -1, and late, starting at 2, gets -2.
     */
    private final Cue late = new Cue(-Float.MAX_VALUE, 0);
    private final Cue early = new Cue(-Float.MAX_VALUE, 0);
    private final CueTimeline timeline = new CueTimeline(Arrays.asList(
            new TimedCue(placed, 0, 5), new TimedCue(late, 2, 6), new TimedCue(early, 1, 3)));

    @Test
    public void eventTimesAreSortedAndSearched() {
        // The starts and ends 0,5,2,6,1,3 give six distinct times, 0,1,2,3,5,6. So index 2 holds
        // time 2, and no time follows 6.
        assertEquals(6, timeline.getEventTimeCount());
        assertEquals(0, timeline.getNextEventTimeIndex(-1));
        assertEquals(2, timeline.getNextEventTimeIndex(1)); // an event at the time itself is not next
        assertEquals(-1, timeline.getNextEventTimeIndex(6));
        assertEquals(3, timeline.getEventTime(3));
        assertThrows(IllegalArgumentException.class, () -> timeline.getEventTime(6));
    }

    /** Placed cues come first; unset lines get -1, -2... in start order; an end time is exclusive. */
    @Test
    public void activeCues() {
        List<Cue> cues = timeline.getCues(2);
        assertEquals(3, cues.size());
        assertSame(placed, cues.get(0));
        assertEquals(-1f, cues.get(1).line, 0f);
        assertEquals(1, cues.get(1).lineType);
        assertEquals(-2f, cues.get(2).line, 0f);
        // At 5, placed has ended because its end is exclusive, and early ended at 3, so only late
        // is left.
        assertEquals(1, timeline.getCues(5).size());
    }
}
