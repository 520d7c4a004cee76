/*
 * Turns applied change sets into Division snapshots for the divisions table. Inserts are built
 * from the change set alone, while updates merge the change set into the current entity so
 * unchanged fields carry over.
 */
package com.brivolor.checkpointreporter.data.table.division;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.BaseTableEntityManager;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

class DivisionsEntityManager extends BaseTableEntityManager<AbstractDivision> {

    public DivisionsEntityManager(TableMapperInterface mapper, LogRecordFactory logfile) {
        super(mapper, logfile);
    }

    @Override
    protected AbstractDivision parseAndCheckInsert(ChangeSet insertion) throws DatabaseException {
        // TODO: Checks
        // Everything that is loaded directly can be checked at the constructor
        
        return Division.fromInsertChangeSet(this, insertion);
    }

    @Override
    protected AbstractDivision parseAndCheckUpdate(ChangeSet update, AbstractDivision entity) throws DatabaseException {
        // TODO: Checks
        
        return Division.fromUpdateChangeSet(this, update, entity);
    }

    /**
     * Returns without throwing, so no deletion is refused at this level.
     */
    @Override
    protected void checkDelete(ChangeSet deletion) throws DatabaseException {
        // TODO: Checks
    }
    
}
