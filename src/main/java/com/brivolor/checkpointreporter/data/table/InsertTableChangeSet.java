package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecordBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.io.IOException;
import java.util.logging.Level;

/**
 * This class encapsulates an INSERT changeset. These are used to create new
 * {@link BaseEntity entities} in a record table.
 * 
 * When a new entity is inserted into the table, its {@link RecordID} is the
 * ID of this changeset. The same changeset is used to populate fields in the
 * new entity.
 * 
 * Instances of this class should not be instantiated directly. Instead, obtain
 * a new instance via the {@link Table#beginInsert() } method.
 * 
 * @param <T> entity type managed by table
 */
class InsertTableChangeSet<T extends BaseEntity> extends InsertUpdateTableChangeSet<T>
{
    /**
     * Construct an insertion changeset for a table
     * 
     * @param table table manager for operation
     */
    public InsertTableChangeSet(TableEntityManager<T> table)
    {
        super("INSERT", table);
    }
    
    @Override
    public RecordID getTargetRecordId()
    {
        // As the entity doesn't exist yet, its target record ID is the ID
        // of this changeset
        return this.getId();
    }

    @Override
    protected void writeHeader()
    {
        LogRecordBuilder b = this.getRecordBuilder();
        if( b.getRecArgsCount() < 1 ) {
            // Nothing has been added to the builder so the first thing has
            // to be the target table.
            b.add(this.getTargetTable());
        }
    }

    @Override
    public RecordID commit() throws DatabaseException
    {
        // First we have to ensure that what we want to do makes sense
        logger.finest("Performing sanity checks");
        T entity = this.table.validateInsert(this);
        logger.log( Level.FINEST, "Sanity checks pass: {0}", entity );
        // The INSERT request passes - write out the changes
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
        this.table.commitInsert(this.getTargetRecordId(), entity);
        return this.getTargetRecordId();
    }
}
