/*
 * Immutable wrapper around a boolean field value whose text form is read and written through the
 * shared BooleanCodec instance; a ParseException from the codec passes straight out of parse.
 */
package com.brivolor.checkpointreporter.data.value;

import com.brivolor.checkpointreporter.data.codec.BooleanCodec;

import java.text.ParseException;

public class BooleanValue implements Value<Boolean> {

    public static BooleanValue parse(String raw) throws ParseException {
        return new BooleanValue(BooleanCodec.getInstance().parseField(raw));
    }
    private final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return BooleanCodec.getInstance().dumpField(value);
    }

    @Override
    public Boolean valueOf() {
        return value;
    }

}
