/*
 * Change set that deletes one record from a live table and writes the matching DELETE record to
 * the log. commit first validates, then writes the log record, and only then removes the record
 * from the table. A failed validation or a failed write therefore leaves the table unchanged.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecordBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.io.IOException;
import java.time.ZonedDateTime;

class DeleteTableChangeSet<T extends BaseEntity> extends BaseTableChangeSet<T> implements ChangeSetBuilder {
    private final RecordID targetRecordId;

    public DeleteTableChangeSet(TableEntityManager<T> table, RecordID id) {
        // The type string has the same value as Database.LOG_REC_TYPE_DELETE, which replay matches
        // on.
        super("DELETE", table);
        this.targetRecordId = id;
    }

    @Override
    public RecordID getTargetRecordId() {
        return this.targetRecordId;
    }

    /**
     * The ID is added only while the builder has no arguments, so calling this more than once
     * still leaves a single ID argument.
     */
    protected void writeHeader() {
        LogRecordBuilder b = this.getRecordBuilder();
        if (b.getRecArgsCount() < 1) {
            b.add(this.getTargetRecordId());
        }
    }

    @Override
    public RecordID commit() throws DatabaseException {
        this.table.validateDelete(this);
        this.writeHeader();
        try {
            this.getRecordBuilder().write();

        } catch (IOException ex) {
            // The I/O failure is wrapped so callers handle one exception type, and commitDelete is
            // never reached.
            throw new DatabaseException(ex);
        }
        this.table.commitDelete(this.getTargetRecordId());

        return this.getTargetRecordId();
    }

    @Override
    public ChangeSetBuilder set(String field) {
        return this;
    }

    @Override
    public ChangeSetBuilder set(String field, boolean value) {
        return this;
    }

    @Override
    public ChangeSetBuilder set(String field, ZonedDateTime value) {
        return this;
    }

    @Override
    public ChangeSetBuilder set(String field, int value) {
        return this;
    }

    @Override
    public ChangeSetBuilder set(String field, String value) {
        return this;
    }

    @Override
    public ChangeSetBuilder set(String field, RecordID value) {
        return this;
    }
}
