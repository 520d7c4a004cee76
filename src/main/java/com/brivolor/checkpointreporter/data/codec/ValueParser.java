package com.brivolor.checkpointreporter.data.codec;

import java.text.ParseException;

/**
 * This is the base class for the fixed-length digit parsers used by numeric escape sequences.
 */
abstract class ValueParser {
    public ValueParser(int digits) {
        remain = digits;
    }
    
    public void ingest(char c) throws ParseException {
        remain--;
    }
    
    public abstract boolean isDigit(char c);
    
    public boolean isValid(char c) {
        return (remain > 0) && isDigit(c);
    }
    
    public int value = 0;
    public int remain;
}
