/*
 * Checkpoint-specific hooks for the generic table entity manager. Insert and update change sets
 * are turned into immutable Checkpoint objects by the Checkpoint factories, and a missing or
 * unparsable field surfaces as the database exception those factories throw. Deletions get no
 * extra checkpoint-level check here.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.BaseTableEntityManager;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

class CheckpointsEntityManager extends BaseTableEntityManager<AbstractCheckpoint> {

    public CheckpointsEntityManager(TableMapperInterface mapper, LogRecordFactory logfile) {
        super(mapper, logfile);
    }

    @Override
    protected AbstractCheckpoint parseAndCheckInsert(ChangeSet insertion) throws DatabaseException {
        return Checkpoint.fromInsertChangeSet(this, insertion);
    }

    @Override
    protected AbstractCheckpoint parseAndCheckUpdate(ChangeSet update, AbstractCheckpoint entity) throws DatabaseException {
        return Checkpoint.fromUpdateChangeSet(this, update, entity);
    }

    @Override
    protected void checkDelete(ChangeSet deletion) throws DatabaseException {
    }
}
