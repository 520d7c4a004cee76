package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecord;

import java.text.ParseException;

/**
 * ChangeSet for updates read from table files.
 * 
 * Note: the table name is not stored in the record. Instead it is passed
 * in when the change set is created.
 */
class UpdateLogFileChangeSet
    extends InsertUpdateLogRecordChangeSet
{
    private final RecordID targetRecordId;
    private final String table;
    /**
     * Get target entity from a log record.
     * <p>
     * Update records use their first argument to store the record ID of the
     * entity they're modifying. 
     * </p>
     * @param rec log record to parse
     * @return entity ID
     * @throws ParseException thrown if first argument on a log record isn't a
     *                        valid entity ID
     */
    public static RecordID getLogRecordTargetId( LogRecord rec )
        throws ParseException
    {
        return rec.getRecordIDArg(0);
    }
    
    /**
     * Factory method for update changesets from log records        
     * @param record parsed LogRecord 
     * @param table the table name
     * @return record update change set
     * @throws ParseException Re-thrown from parsing errors
     */
    public static UpdateLogFileChangeSet fromLogRecord(LogRecord record, String table)
         throws ParseException
     {
        UpdateLogFileChangeSet cs = new UpdateLogFileChangeSet(record, table, getLogRecordTargetId(record) );
        cs.mapFields();
        return cs;
     }
     
     @Override
     public String getTargetTable()
     {
        return this.table;
     }
  
     @Override
     public RecordID getTargetRecordId()
     {
        return this.targetRecordId;
     }
   
     /*
      * Private constructor - callers use static factories. 
      */
     private UpdateLogFileChangeSet(LogRecord record, String table, RecordID targetRecordId)
         throws ParseException
     {
         super(record);
         this.table = table;
         this.targetRecordId = targetRecordId;
     }
}
