/*
 * Checked exception for failures in the table layer, built from a message, a cause, or both.
 */
package com.brivolor.checkpointreporter.data.table.exceptions;

public class DatabaseException extends Exception {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
