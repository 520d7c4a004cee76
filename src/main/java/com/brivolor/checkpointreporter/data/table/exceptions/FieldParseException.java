/*
 * Raised when a named field's value cannot be read as the expected datatype; the optional cause
 * keeps the underlying java.text parse failure.
 */
package com.brivolor.checkpointreporter.data.table.exceptions;

import java.text.ParseException;

public class FieldParseException extends DatabaseException {
    public FieldParseException(String field, String datatype) {
        super("Could not parse field " + field + " as a " + datatype);
    }

    public FieldParseException(String field, String datatype, ParseException cause) {
        super("Could not parse field " + field + " as a " + datatype, cause);
    }
}
