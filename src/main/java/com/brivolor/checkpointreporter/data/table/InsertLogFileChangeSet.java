/*
 * Change set rebuilt from an INSERT log record, whose first argument names the target table. The
 * factory builds the object, maps its fields and returns it. The new record's ID comes from getId,
 * inherited from the base class.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecord;

import java.text.ParseException;

class InsertLogFileChangeSet extends InsertUpdateLogRecordChangeSet {
    public static InsertLogFileChangeSet fromLogRecord(LogRecord record) throws ParseException {
        // The table name is read before construction; a missing or malformed argument 0 raises
        // ParseException.
        InsertLogFileChangeSet cs  = new InsertLogFileChangeSet(record, record.getStringArg(0));
        cs.mapFields();
        return cs;
    }

    private final String table;

    @Override
    public String getTargetTable() {
        return this.table;
    }

    @Override
    public RecordID getTargetRecordId() {
        // The inserted record's own ID is the target, unlike update and delete records, which name
        // an existing target.
        return this.getId();
    }

    /**
     * Private so that every instance comes from fromLogRecord, which calls mapFields before
     * returning it.
     */
    private InsertLogFileChangeSet(LogRecord record, String table){
        super(record);
        this.table = table;
    }
}
