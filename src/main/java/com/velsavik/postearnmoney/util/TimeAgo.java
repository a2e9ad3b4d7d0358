/*
 * Turns a past timestamp, in seconds or milliseconds, into a short English phrase relative to now,
 * returning null for future or non-positive times.
 */
package com.velsavik.postearnmoney.util;

import android.content.Context;

import java.util.Date;

public class TimeAgo {
    public static String timeAgo(long time_ago, Context context) {

        // Current time
        long time_now = new Date().getTime();
        // Values below 10^12 are treated as seconds, e.g. 5 becomes 5000.
        if (time_ago < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time_ago *= 1000;
        }

        if (time_ago > time_now || time_ago <= 0) {
            return null;
        }

        final long diff = (time_now - time_ago);

        if (diff < 60 * 1000) {
            // sec
            return "Just now";
        } else if (diff < 2 * 60 * 1000) {
            return "a minute ago";
        } else if (diff < 50 * 60 * 1000) {
            // mins
            return diff / (60 * 1000) + " Minutes ago";
        } else if (diff < 90 * 60 * 1000) {
            // From 90 minutes on, hours are truncated by integer division, so 100 minutes gives "1
            // Hours ago" and 5.9 hours gives "5 Hours ago".
            return "an hour ago";
        } else if (diff < 24 * 60 * 60 * 1000) {
            // hrs
            return diff / (60 * 60 * 1000) + " Hours ago";
        } else if (diff < 48 * 60 * 60 * 1000) {
            return "Yesterday";
        } else {
            // Days
            return diff / (24 * 60 * 60 * 1000) + " Days ago";
        }
    }
}
