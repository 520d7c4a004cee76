/*
 * Builds the value of a fixed number of hexadecimal digits, four bits per digit, e.g. 1 then f
 * gives 0x1F = 31.
 */
package com.brivolor.checkpointreporter.data.codec;

import java.text.ParseException;

/**
 * A parser for hexadecimal numbers.
 */
class HexParser extends ValueParser {
    public HexParser(int digits) {
        super(digits);
    }

    @Override
    public boolean isDigit(char c) {
        return ((c >= '0' && c <= '9') ||
                (c >= 'A' && c <= 'F') ||
                (c >= 'a' && c <= 'f'));
    }

    @Override
    public void ingest(char c) throws ParseException {
        super.ingest(c);

        // These branches rely on isDigit having accepted c, so anything above '9' is either A-F or
        // a-f.
        if (c <= '9') {
            value <<= 4;
            value |= (c - '0');
        } else if (c <= 'F') {
            value <<= 4;
            value |= (c - 'A' + 10);
        } else { // c is assumed to be [a-f]
            value <<= 4;
            value |= (c - 'a' + 10);
        }
    }
}
