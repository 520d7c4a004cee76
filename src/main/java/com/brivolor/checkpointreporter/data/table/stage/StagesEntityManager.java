/*
 * Supplies the stage-specific hooks for the shared entity manager: inserted and updated change
 * sets become fresh Stage snapshots through Stage's factories, and an update merges over the
 * current entity.
 */
package com.brivolor.checkpointreporter.data.table.stage;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.BaseTableEntityManager;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

class StagesEntityManager extends BaseTableEntityManager<AbstractStage> {
    public StagesEntityManager(TableMapperInterface mapper, LogRecordFactory logfile) {
        super(mapper, logfile);
    }

    protected AbstractStage parseAndCheckInsert(ChangeSet insertion) throws DatabaseException {
        return Stage.fromInsertChangeSet(this, insertion);
    }

    @Override
    protected AbstractStage parseAndCheckUpdate(ChangeSet update, AbstractStage entity)
            throws DatabaseException {
        return Stage.fromUpdateChangeSet(this, update, entity);
    }

    @Override
    protected void checkDelete(ChangeSet deletion) throws DatabaseException {}
}
