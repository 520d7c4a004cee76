package com.brivolor.checkpointreporter.core;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * An internal time and timezone clock.
 * 
 * Interface for a facility which can query the current time and timezone.
 * The time returned shall be in the configured and given timezone.
 */
public interface TimeSource {
    
    /**
     * The effective timezone.
     * 
     * A timezone based on the geographical timezone plus any possible
     * daylight savings offset.
     * 
     * @return The timezone including or excluding DST offset.
     */
    public ZoneId getEffectiveTZ();
    
    /**
     * The timezone based on the geographical location.
     * 
     * @return The geographical timezone
     */
    public ZoneId getTZ();
    
    /**
     * The current local time with the local timezone.
     * 
     * DST offsets are automatically considered.
     * 
     * @return The current local time
     */
    public ZonedDateTime getTime();
    
    /**
     * The current local time with the local timezone and given date and time.
     * 
     * DST offsets are automatically considered.
     * Daylight Savings time flag defaults to false.
     * 
     * @return The current local time
     * @param year The Year
     * @param month The Month
     * @param day The Day
     * @param hour The Hour
     * @param minute The Minute
     * @param second The Second
     * @param nsec The Seconds fraction in nanoseconds
     */
    public ZonedDateTime getTime(int year, int month, int day, int hour, int minute, int second, int nsec);
    
    /**
     * The current local time with the local timezone and given date and time.
     * 
     * DST offsets are automatically considered.
     * 
     * @return The current local time
     * @param year The Year
     * @param month The Month
     * @param day The Day
     * @param hour The Hour
     * @param minute The Minute
     * @param second The Second
     * @param nsec The Seconds fraction in nanoseconds
     * @param dst The DST flag - this determines whether to take the early or late offset
     *                           for overlaps, i.e. yields the same wall clock time.
     */
    public ZonedDateTime getTime(int year, int month, int day, int hour, int minute, int second, int nsec, boolean dst);
    
}
