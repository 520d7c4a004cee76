/*
 * Holds a string field value; parse runs the raw text through StringCodec's parseField and
 * toString through its dumpField, so valueOf returns the decoded string rather than the encoded
 * text.
 */
package com.brivolor.checkpointreporter.data.value;

import com.brivolor.checkpointreporter.data.codec.StringCodec;

import java.text.ParseException;

public class StringValue implements Value<String> {

    public static StringValue parse(String raw) throws ParseException {
        return new StringValue(StringCodec.getInstance().parseField(raw));
    }

    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return StringCodec.getInstance().dumpField(value);
    }

    @Override
    public String valueOf() {
        return value;
    }

}
