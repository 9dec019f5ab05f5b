/*
 * Checks ClickThrottle's 500 ms window by setting its static lastClickTime directly, once just
 * inside the window and once outside it.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClickThrottleTest {

    @Test
    public void aClickWithinHalfASecondOfTheLastAcceptedOneIsRefused() {
        long last = System.currentTimeMillis() - 100;
        ClickThrottle.lastClickTime = last;
        assertTrue(ClickThrottle.isRapidClick());
        // A refused click doesn't move the window.
        assertEquals(last, ClickThrottle.lastClickTime);

        long before = System.currentTimeMillis();
        // 600 ms ago lies past the window. before is read first, so the time stored for the
        // accepted click must be at least before.
        ClickThrottle.lastClickTime = before - 600;
        assertFalse(ClickThrottle.isRapidClick());
        // An accepted click starts a new window.
        assertTrue(ClickThrottle.lastClickTime >= before);
    }
}
