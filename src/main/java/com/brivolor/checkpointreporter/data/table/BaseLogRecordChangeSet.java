package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecord;

import java.text.ParseException;
import java.util.logging.Logger;

/**
 * LogRecord-based ChangeSet implementation - this makes an incoming LogRecord seem like an object
 * being edited
 * <p>
 * The underlying data is a LogRecord, that simply has the fields preceded by the field name, and
 * followed by the desired value of the field.
 * <p>
 * This class provides the common getters and the LogRecord retrieval method
 */
abstract class BaseLogRecordChangeSet extends BaseChangeSet {

    /**
     * Offset of the first field name in the record arguments.
     */
    public static final int RECORD_FIELD_ARG_OFFSET = 1;

    private final LogRecord record;

    protected final Logger logger;

    public BaseLogRecordChangeSet(LogRecord record) {
        this.record = record;
        StringBuilder sb = new StringBuilder();
        sb.append("com.brivolor.checkpointreporter.LogRecordChangeSet.");
        sb.append(record.getId());
        logger = Logger.getLogger(sb.toString());
    }

    /*
    FUNCTIONAL GETTERS
     */
    @Override
    public RecordID getId() {
        return this.getRecord().getId();
    }

    protected LogRecord getRecord() {
        return this.record;
    }

    @Override
    public String getRecType() {
        return this.getRecord().getRecType();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<ChangeSet ");
        sb.append(this.getId());
        sb.append(" ");
        sb.append(this.getRecType());
        sb.append(" ");
        sb.append(this.getTargetTable());
        sb.append("@");
        sb.append(this.getTargetRecordId());
        // field name / raw value pairs
        for (int i = this.getFieldDataOffset(); i < this.record.getArgCount(); i += 2) {
            sb.append(" ");
            try {
                sb.append(this.record.getStringArg(i));
                sb.append("=");
                sb.append(this.record.getRawArgString(i + 1));
            } catch (ParseException ex) {
                sb.append("<malformed arg ");
                sb.append(i);
                sb.append(": ");
                sb.append(ex);
                sb.append(">");
            }
        }
        sb.append(">");
        return sb.toString();
    }

    @Override
    public abstract String getTargetTable();

    protected int getFieldDataOffset() {
        return RECORD_FIELD_ARG_OFFSET;
    }

    @Override
    public abstract RecordID getTargetRecordId();
}
