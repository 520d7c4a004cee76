package com.brivolor.checkpointreporter.data.codec;

import java.text.ParseException;

/**
 * This class wraps the storing of boolean values.
 * 
 * There's only one Codec for boolean types.
 */
public class BooleanCodec implements FieldCodec<Boolean> {
    public static final String TYPE_NAME = "boolean";
    
    private static BooleanCodec instance = null;

    public static BooleanCodec getInstance() {
        if (instance == null) {
           instance = new BooleanCodec();
        }
        return instance;
    }

    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    @Override
    public Boolean parseField(String field) throws ParseException {
        int start = 0, end;

        // Step 1
        // Skip leading spaces.
        while (start < field.length() && field.charAt(start) == ' ') {
            start++;
        }

        // Step 2
        // Scan the lower-alpha field.
        end = start;
        while (end < field.length() && field.charAt(end) >= 'a' && field.charAt(end) <= 'z') {
            end++;
        }
        
        String value = field.substring(start, end);
        if (value.isEmpty()) {
            throw new ParseException("No boolean found", 0);
        }
        
        switch (value) {
            case "true": return true;
            case "false": return false;
            default:
                throw new ParseException("Invalid boolean: " + value, start);
        }
    }

    @Override
    public String dumpField(Boolean value) {
        return (value) ? "true" : "false";
    }
    
    /**
     * Private constructor prevents instantiation except through the getInstance() method.
     */
    private BooleanCodec() {};
}
