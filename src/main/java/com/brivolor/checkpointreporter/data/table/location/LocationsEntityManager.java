/*
 * Entity manager for the locations table: the base class drives inserts, updates and deletes, and
 * this subclass only turns change sets into Location snapshots. Updates pass in the current entity
 * so that fields the change set leaves out carry over, and deletions go through without extra
 * checks.
 */
package com.brivolor.checkpointreporter.data.table.location;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.BaseTableEntityManager;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

class LocationsEntityManager extends BaseTableEntityManager<AbstractLocation> {
    public LocationsEntityManager(TableMapperInterface mapper, LogRecordFactory logfile) {
        super(mapper, logfile);
    }

    @Override
    protected AbstractLocation parseAndCheckInsert(ChangeSet insertion) throws DatabaseException {
        return Location.fromInsertChangeSet(this, insertion);
    }

    @Override
    protected AbstractLocation parseAndCheckUpdate(ChangeSet update, AbstractLocation entity)
            throws DatabaseException {
        return Location.fromUpdateChangeSet(this, update, entity);
    }

    @Override
    protected void checkDelete(ChangeSet deletion) throws DatabaseException {
        // No extra checks are made before a location is deleted
    }
}
