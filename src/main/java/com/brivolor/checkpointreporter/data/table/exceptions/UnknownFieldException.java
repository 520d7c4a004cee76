/*
 * Thrown when a field name is not recognised; the name is kept for callers and quoted in the
 * message.
 */
package com.brivolor.checkpointreporter.data.table.exceptions;

public class UnknownFieldException extends DatabaseException {
    private final String field;

    public UnknownFieldException(String field) {
        super("No such field: " + field);
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
