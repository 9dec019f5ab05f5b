/*
 * Holds a running flag and a day: start sets both, and stop clears only the flag, so currentDay
 * keeps the last day.
 */
package data;

import android.content.Context;

/**
 * Keeps whether K-line loading for a day is running. The bars themselves come in through the
 * view's setData.
 */
public class KlineLoader {
    public boolean running;
    public String currentDay;

    public void start(Context context, String currentDay) {
        this.currentDay = currentDay;
        running = true;
    }

    public void stop() {
        running = false;
    }
}
