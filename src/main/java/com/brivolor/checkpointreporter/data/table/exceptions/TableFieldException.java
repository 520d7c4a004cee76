/*
 * Base for errors tied to one field of one table: it stores both alongside the message, with or
 * without a cause, so subclasses such as the duplicate-value error only build their own message
 * text.
 */
package com.brivolor.checkpointreporter.data.table.exceptions;

import com.brivolor.checkpointreporter.data.table.Table;

public class TableFieldException extends DatabaseException {
    private final Table table;
    private final String field;

    public TableFieldException(Table table, String field, String message, Throwable cause) {
        super(message, cause);
        this.table = table;
        this.field = field;
    }

    public TableFieldException(Table table, String field, String message) {
        super(message);
        this.table = table;
        this.field = field;
    }

    public Table getTable() {
        return table;
    }

    public String getField() {
        return field;
    }
}
