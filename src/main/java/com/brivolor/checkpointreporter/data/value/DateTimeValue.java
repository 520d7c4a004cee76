/*
 * Wraps a ZonedDateTime as a field value; parse and toString both delegate to the one
 * DateTimeCodec instance, so the text format lives in that codec and its parse errors reach the
 * caller.
 */
package com.brivolor.checkpointreporter.data.value;

import com.brivolor.checkpointreporter.data.codec.DateTimeCodec;

import java.text.ParseException;
import java.time.ZonedDateTime;

public class DateTimeValue implements Value<ZonedDateTime> {

    public static DateTimeValue parse(String raw) throws ParseException {
        return new DateTimeValue(DateTimeCodec.getInstance().parseField(raw));
    }

    private final ZonedDateTime value;

    public DateTimeValue(ZonedDateTime value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return DateTimeCodec.getInstance().dumpField(value);
    }

    @Override
    public ZonedDateTime valueOf() {
        return value;
    }

}
