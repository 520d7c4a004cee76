package com.brivolor.checkpointreporter.data.codec;

import java.text.ParseException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * The ZonedDateTime codec uses a simple ISO-8601 format.
 * 
 * There's only one Codec for this type.
 */
public class DateTimeCodec implements FieldCodec<ZonedDateTime> {
    public static final String TYPE_NAME = "datetime";
    
    private static DateTimeCodec instance = null;

    public static DateTimeCodec getInstance() {
        if (instance == null) {
           instance = new DateTimeCodec();
        }
        return instance;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public ZonedDateTime parseField(String field) throws ParseException {
        int start = 0, end;
        
        // Step 1
        // Skip leading spaces.
        while (start < field.length() && field.charAt(start) == ' ') {
            start++;
        }

        // Step 2
        // Scan the date/time field.
        end = start;
        while (end < field.length() && isDateTimeChar(field.charAt(end))) {
            end++;
        }
        String value = field.substring(start, end);
        try {
            return ZonedDateTime.parse(value, DateTimeFormatter.ISO_INSTANT.withZone(ZoneId.of("UTC")));
        } catch (DateTimeParseException ex) {
            throw new ParseException("Invalid date/time '" + value + "': " + ex.getMessage(), start);
        }
    }

    /**
     * Predicate to determine if the character is part of an ISO-8601
     * date time string.
     * 
     * @param c Character to be classified.
     * 
     * @return true if character is valid in ISO-8601 date/time string,
     *              false otherwise.
     */
    private boolean isDateTimeChar(char c) {
        return
            (c >= '0' && c <= '9') ||
            (c == '-') ||
            (c == ':') ||
            (c == 'T') ||
            (c == 'Z') ||
            (c == '.');
    }
    
    @Override
    public String dumpField(ZonedDateTime value) {
        return DateTimeFormatter.ISO_INSTANT.format(value.toInstant());
    }
    
    /**
     * Private constructor prevents instantiation except through the getInstance() method.
     */
    private DateTimeCodec() {};
}
