/*
 * Computes when a call window ends: it moves period units ahead of the start and rounds down to
 * local midnight.
 */
package com.fr.decision.webservice.utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Ends a call window at the start of a day: a window of one day opened at any time today ends
 * at the coming midnight (local time).
 */
public class NextDayTicketIssuer {

    /**
     * The time a window opened at start, lasting period units, ends.
     */
    public long windowEnd(long start, TimeUnit unit, long period) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start + unit.toMillis(period));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: a window opened at 15:00 for one day gives 15:00 tomorrow, which rounds to
        // tomorrow's 00:00. A period shorter than a day can round back to before the start, so
        // start + 1 is the floor.
        return Math.max(calendar.getTimeInMillis(), start + 1);
    }
}
