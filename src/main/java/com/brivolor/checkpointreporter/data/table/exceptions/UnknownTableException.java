/*
 * Thrown when a table name is not recognised; the name is kept as a string and quoted in the
 * message.
 */
package com.brivolor.checkpointreporter.data.table.exceptions;

public class UnknownTableException extends DatabaseException {
    private final String table;

    public UnknownTableException(String table) {
        super("No such table: " + table);
        this.table = table;
    }

    public String getTable() {
        return table;
    }
}
