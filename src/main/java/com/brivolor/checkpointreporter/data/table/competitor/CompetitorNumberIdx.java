/*
 * Indexes competitors by race number for lookups by that field. The value comes from an entity for
 * stored rows and from the change set's "number" field for pending ones.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.FieldValueMapping;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

/**
 * An index for the {@link AbstractCompetitor#getNumber()} of the {@link CompetitorsTable}.
 */
class CompetitorNumberIdx
            extends FieldValueMapping<AbstractCompetitor, Integer> {
    
    public CompetitorNumberIdx(final Table<AbstractCompetitor> table) {
        // "number" must match the field name passed to getEntityIDsMatching in CompetitorsTable.
        super(table, "number", false, true);
    }
    
    @Override
    protected Integer getFieldValue(final AbstractCompetitor entity)
                throws DatabaseException {
        return entity.getNumber();
    }
    
    @Override
    protected Integer getFieldValue(final ChangeSet cs)
                throws DatabaseException {
        // Reads "number" with no hasField check.
        return cs.getInteger("number");
    }
}
