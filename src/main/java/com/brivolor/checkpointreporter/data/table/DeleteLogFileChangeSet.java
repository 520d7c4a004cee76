/*
 * Change set rebuilt from a DELETE log record during replay. Its only argument is the target
 * RecordID. The table name is supplied by the caller, which has already resolved the table through
 * the mapper.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecord;

import java.text.ParseException;

class DeleteLogFileChangeSet extends BaseLogRecordChangeSet {
    /**
     * Static so that Database can find the target ID, and from it the table, before building the
     * change set; throws ParseException if argument 0 is not a RecordID.
     */
    public static RecordID getLogRecordTargetId(LogRecord record) throws ParseException {
        return record.getRecordIDArg(0);
    }

    private final RecordID targetRecordId;
    private final String table;

    public DeleteLogFileChangeSet(LogRecord record, String table) throws ParseException {
        super(record);
        this.table = table;
        this.targetRecordId = getLogRecordTargetId(record);
    }

    @Override
    public String getTargetTable() {
        return this.table;
    }

    @Override
    public RecordID getTargetRecordId() {
        return this.targetRecordId;
    }
}
