package subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;

import jb.b_2;
import org.junit.Test;

public class CueTimelineTest {

    private final b_2 placed = new b_2(5f, 0);
    private final b_2 late = new b_2(-Float.MAX_VALUE, 0);
    private final b_2 early = new b_2(-Float.MAX_VALUE, 0);
    private final CueTimeline timeline = new CueTimeline(Arrays.asList(
            new TimedCue(placed, 0, 5), new TimedCue(late, 2, 6), new TimedCue(early, 1, 3)));

    @Test
    public void eventTimesAreSortedAndSearched() {
        assertEquals(6, timeline.d());
        assertEquals(0, timeline.a(-1));
        assertEquals(2, timeline.a(1)); // an event at the time itself is not next
        assertEquals(-1, timeline.a(6));
        assertEquals(3, timeline.b(3));
        assertThrows(IllegalArgumentException.class, () -> timeline.b(6));
    }

    /** Placed cues come first; unset lines get -1, -2... in start order; an end time is exclusive. */
    @Test
    public void activeCues() {
        List<b_2> cues = timeline.c(2);
        assertEquals(3, cues.size());
        assertSame(placed, cues.get(0));
        assertEquals(-1f, cues.get(1).e, 0f);
        assertEquals(1, cues.get(1).lineType);
        assertEquals(-2f, cues.get(2).e, 0f);
        assertEquals(1, timeline.c(5).size());
    }
}
