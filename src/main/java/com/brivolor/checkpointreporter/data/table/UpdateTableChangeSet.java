package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecordBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.io.IOException;
import java.util.logging.Level;

/**
 * This class encapsulates an UPDATE changeset. These are used to modify 
 * {@link BaseEntity entities} in a record table.
 * 
 * Instances of this class should not be instantiated directly. Instead, obtain
 * a new instance via the {@link Table#beginUpdate(RecordID) } method.
 * 
 * @param <T> entity type managed by table
 */
class UpdateTableChangeSet<T extends BaseEntity>
    extends InsertUpdateTableChangeSet<T>
{
    private final RecordID targetRecordId;

    /**
     * Constructor. Should generally be called by {@link Table#beginUpdate(RecordID) }
     * directly.
     * 
     * @param table table manager for operation
     * @param id ID of entity to be updated
     */
    public UpdateTableChangeSet( TableEntityManager<T> table, RecordID id )
    {
        super("UPDATE", table);
        this.targetRecordId = id;
    }
    
    @Override
    public RecordID getTargetRecordId()
    {
        return this.targetRecordId;
    }
    
    @Override
    protected void writeHeader()
    {
        LogRecordBuilder b = this.getRecordBuilder();
        if( b.getRecArgsCount() < 1 ) {
            // Nothing has been added to the builder so the first thing has
            // to be the target record ID.
            b.add(this.getTargetRecordId());
        }
    }
    
    @Override
    public RecordID commit()
        throws DatabaseException
    {
        // First we have to ensure that what we want to do makes sense
        logger.finest("Performing sanity checks");
        T entity = this.table.validateUpdate(this);
        logger.log( Level.FINEST, "Sanity checks pass: {0}", entity );
        // The UPDATE request passes - write out the changes
        try {
            logger.finest( "Writing log entry" );
            this.getRecordBuilder().write();
        } catch (IOException ex) {
            logger.log( Level.SEVERE, "Write fails", ex );
            throw new DatabaseException(ex);
        }
        logger.log( Level.FINEST, "Committed {0} change set {1} to disk",
                                  new Object[]{ this.getTargetRecordId(), this.getId() } );
        // Ok, the logfile update worked. Now update our memory store.
        this.table.commitUpdate(this.getTargetRecordId(), entity);
        return this.getTargetRecordId();
    }
}
