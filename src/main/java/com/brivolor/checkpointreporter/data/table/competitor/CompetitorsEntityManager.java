/*
 * Ties the generic entity manager to the Competitor factories. Insertions are parsed by
 * fromInsertChangeSet, and updates are merged over the current entity by fromUpdateChangeSet. The
 * resulting entity is what the base manager receives after checking. Deletions pass with no
 * competitor-specific check.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.BaseTableEntityManager;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

/**
 * Implements the table entity layer logic for {@link Competitor} and {@link MutableCompetitor}, parsing insertion and
 * update change sets into {@link Competitor} entities.
 */
class CompetitorsEntityManager
            extends BaseTableEntityManager<AbstractCompetitor> {
    
    public CompetitorsEntityManager(final TableMapperInterface mapper, final LogRecordFactory logfile) {
        super(mapper, logfile);
    }
    
    @Override
    protected AbstractCompetitor parseAndCheckInsert(final ChangeSet insertion)
                throws DatabaseException {
        // Passes itself as the table so the factory can reach the divisions table for the time
        // zone lookup.
        return Competitor.fromInsertChangeSet(this, insertion);
    }
    
    @Override
    protected AbstractCompetitor parseAndCheckUpdate(final ChangeSet update, final AbstractCompetitor entity)
                throws DatabaseException {
        return Competitor.fromUpdateChangeSet(this, update, entity);
    }
    
    @Override
    protected void checkDelete(final ChangeSet deletion)
                throws DatabaseException {
        // Do nothing
    }
}
