/*
 * Builds ZonedDateTime values from date and time fields and settles local times that occur twice
 * at a daylight-saving overlap, picking the offset by a flag. The field overloads pass through to
 * the ZonedDateTime overload, where the choice is made.
 */
package com.brivolor.checkpointreporter.core;

import java.time.ZoneId;
import java.time.ZonedDateTime;

public class TimeHelper {

    public static ZonedDateTime getDateTime(ZoneId zone, int year, int month, int day,
                                            int hour, int minute, int second, int nsec) {
        return getDateTime(zone, year, month, day, hour, minute, second, nsec, false);
    }

    public static ZonedDateTime getDateTime(ZoneId zone, int year, int month, int day,
                                            int hour, int minute, int second, int nsec, boolean dst) {
        return getDateTime(ZonedDateTime.of(year, month, day, hour, minute, second, nsec, zone),dst);
    }

    public static ZonedDateTime getDateTime(ZonedDateTime ts, boolean dst) {
        // At a usual autumn overlap, the earlier offset is the summer one, so dst true keeps
        // daylight time; outside overlaps both branches return the same time.
        if (dst) return ts.withEarlierOffsetAtOverlap();
        return ts.withLaterOffsetAtOverlap();
    }
    
    public static boolean isDST(ZonedDateTime ts) {
        return ts.getZone().getRules().isDaylightSavings(ts.toInstant());
    }
    
}
