/*
 * Reports that a record ID could not be resolved, either anywhere in the database or within one
 * named table; the message names the ID and, when known, the table.
 */
package com.brivolor.checkpointreporter.data.table.exceptions;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.Table;

public class EntityNotFoundException extends DatabaseException {
    private final RecordID id;
    /**
     * Null when built with the single-argument constructor, the not-found-in-any-table case, so
     * callers must check it before use.
     */
    private final Table table;

    public EntityNotFoundException(RecordID id) {
        super("Entity " + id.toString() + " not found in any table");
        this.id = id;
        this.table = null;
    }

    public EntityNotFoundException(Table table, RecordID id) {
        super("Entity " + id.toString() + " not found in table " + table.getName());
        this.id = id;
        this.table = table;
    }

    public RecordID getId() {
        return id;
    }

    public Table getTable() {
        return table;
    }
}
