/*
 * Connects the generic table manager to the event classes. Inserts and updates arrive as change
 * sets and are parsed into Event instances by its static factories, with updates merged over the
 * current entity. Deletes go through without any check.
 */
package com.brivolor.checkpointreporter.data.table.event;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.BaseTableEntityManager;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.util.logging.Logger;

/**
 * EntityManager for Event records.
 * @see com.brivolor.checkpointreporter.data.table.Table
 * @see com.brivolor.checkpointreporter.data.table.BaseEntity
 * @see AbstractEvent
 */
class EventEntityManager extends BaseTableEntityManager<AbstractEvent> {
    public EventEntityManager(TableMapperInterface mapper, LogRecordFactory logfile) {
        super(mapper, logfile);
        // Messages go to the logger named after the Table class rather than this class.
        logger = Logger.getLogger(Table.class.getName());
    }

    @Override
    protected AbstractEvent parseAndCheckInsert(ChangeSet insertion) throws DatabaseException {
        return Event.fromInsertChangeSet(this, insertion);
    }

    @Override
    protected AbstractEvent parseAndCheckUpdate(ChangeSet update, AbstractEvent entity) throws DatabaseException {
        return Event.fromUpdateChangeSet(this, update, entity);
    }

    /**
     * Every delete is accepted, since this override checks nothing.
     */
    @Override
    protected void checkDelete(ChangeSet deletion) throws DatabaseException {
        /* Nothing to check */
    }
}
