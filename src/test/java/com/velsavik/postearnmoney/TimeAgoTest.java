/*
 * Checks TimeAgo.timeAgo against a table of ages, each one second inside a range boundary, then a
 * time given in seconds and a time in the future.
 */
package com.velsavik.postearnmoney;

import com.velsavik.postearnmoney.util.TimeAgo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** TimeAgo's ranges, each checked just inside both of its boundaries. */
public class TimeAgoTest {

    @Test
    public void rangesAndTheirBoundaries() {
        long s = 1000, m = 60 * s, h = 60 * m;
        // Each row holds an age in milliseconds and the text expected for it; 90 minutes plus one
        // second gives "1 Hours ago", so hours are rounded down.
        Object[][] agoAndText = {
                {59 * s, "Just now"}, {61 * s, "a minute ago"},
                {2 * m - s, "a minute ago"}, {2 * m + s, "2 Minutes ago"},
                {50 * m - s, "49 Minutes ago"}, {50 * m + s, "an hour ago"},
                {90 * m - s, "an hour ago"}, {90 * m + s, "1 Hours ago"},
                {24 * h - s, "23 Hours ago"}, {24 * h + s, "Yesterday"},
                {48 * h - s, "Yesterday"}, {48 * h + s, "2 Days ago"},
        };
        long now = System.currentTimeMillis();
        for (Object[] row : agoAndText) {
            assertEquals(row[1], TimeAgo.timeAgo(now - (long) row[0], null));
        }
        // This time is in seconds, yet it gets the same text, so timeAgo accepts both units.
        assertEquals("3 Hours ago", TimeAgo.timeAgo((now - 3 * h) / 1000, null));
        // A time one minute in the future yields null.
        assertNull(TimeAgo.timeAgo(now + m, null));
    }
}
