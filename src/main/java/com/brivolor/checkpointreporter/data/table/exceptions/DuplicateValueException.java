/*
 * Signals that a value written to a table field is already present there. It carries the table,
 * the field and the clashing value so callers can report which entry collided.
 */
package com.brivolor.checkpointreporter.data.table.exceptions;

import com.brivolor.checkpointreporter.data.table.Table;

public class DuplicateValueException extends TableFieldException {
    /**
     * Kept as the raw object so callers can inspect it; the message only uses its toString form.
     */
    private final Object value;

    public DuplicateValueException(Table table, String field, Object value, Throwable cause) {
        super(table, field, "Table " + table.getName() + " field " + field + " already contains " + value.toString(),
                cause);
        this.value = value;
    }

    public DuplicateValueException(Table table, String field, Object value) {
        super(table, field, "Table " + table.getName() + " field " + field + " already contains " + value.toString());
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
