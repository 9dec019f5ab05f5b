package subtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Subtitle built from timed cues. Start and end times of all cues form the sorted event times.
 */
public final class CueTimeline implements Subtitle {

    public final List<TimedCue> entries;
    public final long[] startEndTimes;
    public final long[] sortedTimes;

    public CueTimeline(List<TimedCue> entries) {
        // The list is copied so later changes to the caller's list can't change the cues, and the
        // copy can't be modified.
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
        // Times stay in cue order here: cue i starts at 2i and ends at 2i+1. getCues() depends on this
        // layout.
        startEndTimes = new long[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            TimedCue timedCue = entries.get(i);
            int j = i * 2;
            startEndTimes[j] = timedCue.startTime;
            startEndTimes[j + 1] = timedCue.endTime;
        }
        // Sorted as a separate copy so startEndTimes keeps its cue order. Duplicates stay, so cues
        // [0,5) and [2,3) give {0,2,3,5}.
        sortedTimes = Arrays.copyOf(startEndTimes, startEndTimes.length);
        Arrays.sort(sortedTimes);
    }

    // Index of the next event time, or -1 when there is none.
    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = SortedArrays.binarySearchCeil(sortedTimes, timeUs, false, false);
        // An index equal to the array length has no event time after it.
        return index < sortedTimes.length ? index : -1;
    }

    // Event time at the given index.
    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < sortedTimes.length);
        return sortedTimes[index];
    }

    // Cues active at timeUs.
    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> activeCues = new ArrayList<>();
        List<TimedCue> unsizedCues = new ArrayList<>();

        for (int i = 0; i < entries.size(); i++) {
            // Start is inclusive and end is exclusive, so a cue is no longer active at its own end
            // time.
            if (startEndTimes[i * 2] <= timeUs && timeUs < startEndTimes[i * 2 + 1]) {
                TimedCue timedCue = entries.get(i);
                Cue cue = timedCue.cue;
                // Cues whose line is -Float.MAX_VALUE are added after all the other active cues.
                if (cue.line == -Float.MAX_VALUE) {
                    unsizedCues.add(timedCue);
                } else {
                    activeCues.add(cue);
                }
            }
        }

        // The sort is stable, so unsized cues with equal start times keep their entry order.
        Collections.sort(unsizedCues, CueTimeline::compareByStartTime);
        for (int i = 0; i < unsizedCues.size(); i++) {
            Cue cue = unsizedCues.get(i).cue;
            // Unsized cues get decreasing line numbers starting at -1.
            cue = cue.buildUpon()
                    .setLine(-1 - i, 1)
                    .build();
            activeCues.add(cue);
        }

        return activeCues;
    }

    // Number of event times.
    @Override
    public int getEventTimeCount() {
        return sortedTimes.length;
    }

    /**
     * Long.compare avoids the overflow that subtracting two long times could cause.
     */
    public static int compareByStartTime(TimedCue a, TimedCue b) {
        return Long.compare(a.startTime, b.startTime);
    }
}
