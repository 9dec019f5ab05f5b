package jb;

import java.util.List;

/**
 * A subtitle: a sorted list of event times and the cues shown at a time.
 */
public interface i_2 {

    /** Index of the first event time after timeUs, or -1 when there is none. */
    int a(long timeUs);

    /** Event time at the given index. */
    long b(int index);

    /** Cues shown at timeUs. */
    List<b_2> c(long timeUs);

    /** Number of event times. */
    int d();
}
