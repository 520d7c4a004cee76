/*
 * Holds an int field value and converts to and from text only through the shared IntegerCodec
 * instance; valueOf boxes the stored int into an Integer on each call.
 */
package com.brivolor.checkpointreporter.data.value;

import com.brivolor.checkpointreporter.data.codec.IntegerCodec;

import java.text.ParseException;

public class IntegerValue implements Value<Integer> {

    public static IntegerValue parse(String raw) throws ParseException {
        return new IntegerValue(IntegerCodec.getInstance().parseField(raw));
    }

    private final int value;

    public IntegerValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return IntegerCodec.getInstance().dumpField(value);
    }

    @Override
    public Integer valueOf() {
        return value;
    }

}
