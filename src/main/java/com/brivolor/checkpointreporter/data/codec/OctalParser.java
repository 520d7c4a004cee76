/*
 * Builds the value of a fixed number of octal digits, three bits per digit, e.g. 1, 0, 1 gives 65.
 */
package com.brivolor.checkpointreporter.data.codec;

import java.text.ParseException;

/**
 * A parser for octal numbers.
 */
class OctalParser extends ValueParser {
    public OctalParser(int digits) {
        super(digits);
    }
    
    @Override
    public boolean isDigit(char c) {
        return (c >= '0' && c <= '7');
    }
    
    @Override
    public void ingest(char c) throws ParseException {
        super.ingest(c);
        value <<= 3;
        value |= (c - '0');
    }
}
