/*
 * Builds a modification request for a table as a LogRecord: the constructor takes a fresh builder
 * from the table's log file, and subclasses fill it in. getRecord builds the record once and
 * caches it; clearRecord drops the cache so the next getRecord rebuilds from the builder, which a
 * subclass must call after changing the builder or it will read a stale record.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecord;
import com.brivolor.checkpointreporter.data.log.LogRecordBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A ChangeSet instance is a modification request for a table, built up as a LogRecord.
 * The built record is cached until cleared.
 */
abstract class BaseTableChangeSet<T extends BaseEntity> extends BaseChangeSet {
    private final LogRecordBuilder builder;
    private LogRecord record;
    private final String recType;
    protected final TableEntityManager<T> table;

    protected final Logger logger;

    public BaseTableChangeSet(String recType, TableEntityManager<T> table) {
        // The builder, and so the change set id, is fixed at construction and reused for every
        // rebuild.
        this.builder = table.getLogFile().newRecord(recType);
        this.record = null;
        this.recType = recType;
        this.table = table;
        // The builder id in the logger name separates change sets of the same record type.
        this.logger = Logger.getLogger(Table.class.getName() + ".csb." + recType + "." + this.builder.getId());
    }

    @Override
    public RecordID getId() {
        // The id comes from the builder, so it is available before any record is built.
        return this.getRecordBuilder().getId();
    }

    @Override
    public String getRecType() {
        return this.recType;
    }

    @Override
    public String getTargetTable() {
        return this.table.getName();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<ChangeSet ");
        // This builds a fresh record on each call and bypasses the cache, so it reflects builder
        // changes even before clearRecord.
        sb.append(this.getRecordBuilder().toRecord().toString().trim());
        sb.append(">");
        return sb.toString();
    }

    protected LogRecordBuilder getRecordBuilder() {
        return this.builder;
    }

    protected LogRecord getRecord() {
        if (this.record == null) {
            this.logger.finest("Building record");
            this.record = this.builder.toRecord();
            this.logger.log(Level.FINEST, "Record: {0}", this.record.toString().trim());
        }
        return this.record;
    }

    protected void clearRecord() {
        this.logger.finest("Record cleared");
        this.record = null;
    }

    @Override
    public abstract RecordID getTargetRecordId();
}
