/*
 * A DatabaseException subtype that carries only a message, with no cause.
 */
package com.brivolor.checkpointreporter.data.table.exceptions;

public class ReferenceException extends DatabaseException {
    public ReferenceException(String message) {
        super(message);
    }
}
