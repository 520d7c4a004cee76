/*
 * Plugs sightings into the generic table entity manager. Insert and update change sets are turned
 * into Sighting values by its static factories, and deletes pass without any sighting-specific
 * check.
 */
package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.BaseTableEntityManager;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

/**
 * The SightingsEntityManager class is used by the SightingsTable class and
 * handles parsing and checking of changes for Sightings.
 */
class SightingsEntityManager extends BaseTableEntityManager<AbstractSighting> {
    public SightingsEntityManager(TableMapperInterface mapper, LogRecordFactory logfile) {
        super(mapper,logfile);
    }

    /**
     * Parse errors from the factory, such as unknown or unparsable fields, propagate as
     * DatabaseException subtypes.
     */
    @Override
    protected AbstractSighting parseAndCheckInsert(ChangeSet insertion) throws DatabaseException {
        return Sighting.fromInsertChangeSet( this, insertion );
    }

    /**
     * The previous entity supplies values for every field the update leaves out.
     */
    @Override
    protected AbstractSighting parseAndCheckUpdate(ChangeSet update, AbstractSighting entity) throws DatabaseException {
        return Sighting.fromUpdateChangeSet( this, update, entity );
    }

    /**
     * Nothing is checked here, so any deletion the base class accepts goes through.
     */
    @Override
    protected void checkDelete(ChangeSet deletion) throws DatabaseException {
    }
}
