package com.brivolor.checkpointreporter.data;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A record ID is a globally-unique identity for every table row in the database. Record
 * IDs must all share an initial parseable length.
 * 
 * A record ID comprises the following fields:
 * 
 *  [0..7] YYYYMMDD (date)
 *  [8] , (separator)
 *  [9..14] HHMMSS (time)
 *  [15] , (separator)
 *  [16..21] UUUUUU (microsecond component)
 *  [22] , (separator)
 *  [23..32] SSSSSSSSSS (Station ID, space-padded)
 */
public class RecordID implements Comparable<RecordID>, EntityReference {
    // Constants that define the record ID fields.
    public static final int POSN_YEAR = 0;
    public static final int LEN_YEAR = 4;
    public static final int POSN_MONTH = POSN_YEAR + LEN_YEAR;
    public static final int LEN_MONTH = 2;
    public static final int POSN_DAY = POSN_MONTH + LEN_MONTH;
    public static final int LEN_DAY = 2;

    public static final int POSN_DATE_TIME_SEP = POSN_DAY + LEN_DAY;

    public static final int POSN_HOURS = POSN_DATE_TIME_SEP + 1;
    public static final int LEN_HOURS = 2;
    public static final int POSN_MINUTES = POSN_HOURS + LEN_HOURS;
    public static final int LEN_MINUTES = 2;
    public static final int POSN_SECONDS = POSN_MINUTES + LEN_MINUTES;
    public static final int LEN_SECONDS = 2;

    public static final int POSN_TIME_USEC_SEP = POSN_SECONDS + LEN_SECONDS;

    public static final int POSN_USEC = POSN_TIME_USEC_SEP + 1;
    public static final int LEN_USEC = 6;

    public static final int POSN_USEC_STN_SEP = POSN_USEC + LEN_USEC;

    public static final int POSN_STN = POSN_USEC_STN_SEP + 1;
    public static final int LEN_STN = 10;

    public static final int POSN_ID_END_SEP = POSN_STN + LEN_STN;

    /**
     * Tiny parser for parsing record ID strings.
     * 
     * @param s The string containing the record ID
     * @throws ParseException If string is not parseable as a record ID.
     */
    public static RecordID fromString(String s) throws ParseException {
        ZoneId UTC = ZoneId.of("UTC");
        
        int year;
        int month;
        int day;

        int hour;
        int minute;
        int second;
        int microsecond;

        if (s.length() < POSN_ID_END_SEP) {
            throw new ParseException(
                "Record ID field is too short, expected " +
                    Integer.toString(POSN_ID_END_SEP) + " chars, got " +
                    Integer.toString(s.length()),
                s.length() - 1);
        }

        if (s.charAt(POSN_DATE_TIME_SEP) != ',') {
            throw new ParseException("Date/Time separator missing", POSN_DATE_TIME_SEP);
        }

        if (s.charAt(POSN_TIME_USEC_SEP) != ',') {
            throw new ParseException("Time/usec separator missing", POSN_TIME_USEC_SEP);
        }

        if (s.charAt(POSN_USEC_STN_SEP) != ',') {
            throw new ParseException("Timestamp/Station ID separator missing", POSN_USEC_STN_SEP);
        }

        try {
            year = Integer.parseInt(s.substring(POSN_YEAR, POSN_YEAR + LEN_YEAR), 10);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid or malformed year", POSN_YEAR);
        }
        if (year < 0) {
            throw new ParseException("Year is out of range", POSN_YEAR);
        }

        try {
            month = Integer.parseInt(s.substring(POSN_MONTH, POSN_MONTH + LEN_MONTH), 10);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid or malformed month", POSN_MONTH);
        }
        if (month < 1 || month > 12) {
            throw new ParseException("Month is out of range", POSN_MONTH);
        }

        try {
            day = Integer.parseInt(s.substring(POSN_DAY, POSN_DAY + LEN_DAY), 10);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid or malformed day", POSN_DAY);
        }
        if (day < 1 || day > 31) {
            throw new ParseException("Day is out of range", POSN_DAY);
        }

        try {
            hour = Integer.parseInt(s.substring(POSN_HOURS, POSN_HOURS + LEN_HOURS), 10);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid or malformed hour", POSN_HOURS);
        }
        if (hour < 0 || hour > 23) {
            throw new ParseException("Hour is out of range", POSN_HOURS);
        }

        try {
            minute = Integer.parseInt(s.substring(POSN_MINUTES, POSN_MINUTES + LEN_MINUTES), 10);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid or malformed minute", POSN_MINUTES);
        }
        if (minute < 0 || minute > 59) {
            throw new ParseException("Minute is out of range", POSN_MINUTES);
        }

        try {
            second = Integer.parseInt(s.substring(POSN_SECONDS, POSN_SECONDS + LEN_SECONDS), 10);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid or malformed second", POSN_SECONDS);
        }
        if (second < 0 || second > 59) {
            throw new ParseException("Second is out of range", POSN_SECONDS);
        }

        try {
            microsecond = Integer.parseInt(s.substring(POSN_USEC, POSN_USEC + LEN_USEC), 10);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid or malformed microsecond", POSN_USEC);
        }
        if (microsecond < 0) {
            throw new ParseException("Microsecond is out of range", POSN_USEC);
        }

        ZonedDateTime timestamp;
        try {
            timestamp = ZonedDateTime.of(year, month, day, hour, minute, second, microsecond * 1000, UTC);
        } catch (DateTimeException ex) {
            // The day may not exist in the given month (e.g. 30 February).
            throw new ParseException("Day is out of range", POSN_DAY);
        }

        String station = s.substring(POSN_STN, POSN_STN + LEN_STN).trim();

        return new RecordID(station, timestamp);
    }

    /**
     * Generate the next record ID for a given station.
     * 
     * @param station The station whose record ID is being generated.
     */
    public static RecordID getNew(String station) {
        ZoneId UTC = ZoneId.of("UTC");
        ZonedDateTime timestamp = ZonedDateTime.now(UTC).truncatedTo(ChronoUnit.MICROS);
        ZonedDateTime last = getLastStationTime(station);

        while (last != null && last.compareTo(timestamp) >= 0) {
            timestamp = timestamp.plusNanos(1000);
        }
        setLastStationTime(station, timestamp);

        return new RecordID(station, timestamp);
    }

    /**
     * Get myself.
     */
    @Override
    public RecordID getId() {
        return this;
    }
    
    public String getStation() {
        return this.station;
    }

    /**
     * Return the timestamp for this record ID.
     */
    public ZonedDateTime getTimestamp() {
        return this.timestamp;
    }

    /**
     * Generate a string representation of the record ID.
     */
    @Override
    public String toString() {
        String sid = station;
        if (sid.length() > LEN_STN) {
            sid = sid.substring(0, LEN_STN);
        }
        return String.format(
            "%04d%02d%02d,%02d%02d%02d,%06d,%-10s",
            timestamp.getYear(),
            timestamp.getMonthValue(),
            timestamp.getDayOfMonth(),
            timestamp.getHour(),
            timestamp.getMinute(),
            timestamp.getSecond(),
            timestamp.getNano() / 1000,
            sid);
    }

    /**
     * Compare to an arbitrary object; only other record IDs can be equal.
     * 
     * @param o Object being compared against.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof RecordID)) return false;
        return equals((RecordID)o);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.timestamp);
        hash = 53 * hash + Objects.hashCode(this.station);
        return hash;
    }
    
    /**
     * Compare to another typed record ID.
     * 
     * @param o The record ID being compared against.
     */
    public boolean equals(RecordID o) {
        if (o == null) return false;
        
        if (! this.getStation().equals(o.getStation())) {
            return false;
        }
        if (! this.getTimestamp().equals(o.getTimestamp())) {
            return false;
        }

        return true;
    }

    /**
     * Compare against a given RecordID and indicate the relative ordering of the two records.
     * The first key in the comparison is the record's timestamp, and the second key is the
     * station ID.
     * 
     * @param other Object being compared.
     */
    @Override
    public int compareTo(RecordID other) {
        int cmp;
        cmp = this.getTimestamp().compareTo(other.getTimestamp());
        if (cmp == 0) {
            cmp = this.getStation().compareTo(other.getStation());
        }
        return cmp;
    }

    /**
     * Private constructor; instances are created through fromString() or getNew().
     * 
     * @param station The station identifier
     * @param timestamp The time the RecordID is deemed to have come into existance
     */
    private RecordID(String station, ZonedDateTime timestamp) {
        this.timestamp = timestamp;
        this.station = station;
    }
    
    // Timestamp
    private final ZonedDateTime timestamp;

    // Station identifier
    private final String station;

    // Tracking of last timestamps, for cheap generation of new ones in sequence.
    private static Map<String, ZonedDateTime> lastStationTime = null;
    private static ZonedDateTime getLastStationTime(String station) {
        if (lastStationTime != null) {
            if (lastStationTime.containsKey(station)) {
                return lastStationTime.get(station);
            }
            return null;
        }
        return null;
    }
    private static void setLastStationTime(String station, ZonedDateTime timestamp) {
        if (lastStationTime == null) lastStationTime = new TreeMap<>();

        lastStationTime.put(station, timestamp);
    }
}
