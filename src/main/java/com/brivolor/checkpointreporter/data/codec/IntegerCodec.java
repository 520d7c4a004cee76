package com.brivolor.checkpointreporter.data.codec;

import java.text.ParseException;

/**
 * This class wraps the storing of integer values.
 * 
 * There's only one Codec for integer types.
 */
public class IntegerCodec implements FieldCodec<Integer> {
    public static final String TYPE_NAME = "integer";

    private static IntegerCodec instance = null;

    public static IntegerCodec getInstance() {
        if (instance == null) {
           instance = new IntegerCodec();
        }
        return instance;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public Integer parseField(String field) throws ParseException {
        int start = 0, end;

        // Step 1
        // Skip leading spaces.
        while (start < field.length() && field.charAt(start) == ' ') {
            start++;
        }

        // Step 2
        // Scan the digits and minus signs.
        end = start;
        while (end < field.length() &&
                (field.charAt(end) == '-' ||
                 (field.charAt(end) >= '0' && field.charAt(end) <= '9'))) {
            end++;
        }
        
        String value = field.substring(start, end);
        if (value.isEmpty()) {
            throw new ParseException("No integer found", start);
        }

        try {
            return Integer.valueOf(value, 10);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid integer: " + value, start);
        }
    }

    @Override
    public String dumpField(Integer value) {
        return value.toString();
    }
    
    /**
     * Private constructor prevents instantiation except through the getInstance() method.
     */
    private IntegerCodec() {};
}
