/*
 * Polls a condition for the upload tests, whose results come from pool threads through the main
 * looper.
 */
package upload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work that pool threads hand to the main thread: runs the main looper until the
 * condition holds, for at most ten seconds.
 */
public class Await {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds in nanoseconds. nanoTime is used so that clock changes can't
        // stretch or cut the wait.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Runs queued main-thread work before each check, so a result posted since the last
            // pass is seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }
}
