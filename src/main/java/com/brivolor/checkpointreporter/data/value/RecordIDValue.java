/*
 * Wraps a RecordID as a field value; unlike the other value classes here it uses no codec, parsing
 * with RecordID.fromString and printing with the ID's own toString.
 */
package com.brivolor.checkpointreporter.data.value;

import com.brivolor.checkpointreporter.data.RecordID;

import java.text.ParseException;

public class RecordIDValue implements Value<RecordID> {

    public static RecordIDValue parse(String raw) throws ParseException {
        return new RecordIDValue(RecordID.fromString(raw));
    }

    private final RecordID value;

    public RecordIDValue(RecordID value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public RecordID valueOf() {
        return value;
    }

}
