/*
 * Declares the competitors' "division" field as a foreign key into the divisions table.
 * getFieldValue supplies the referenced division id for each competitor entity. initTable
 * registers this mapping on both tables.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;

/**
 * Implements a foreign-key mapping between {@link CompetitorsTable} and {@link DivisionsTable} on the competitor's
 * division field.
 */
class CompetitorDivisionFK
            extends ForeignKeyMapping<AbstractDivision, AbstractCompetitor> {
    
    public CompetitorDivisionFK(final DivisionsTable divisionsTable, final CompetitorsTable competitorsTable) {
        // "division" is the field name that the change sets and Competitor's factories use for the
        // same value.
        super(divisionsTable, competitorsTable, "division", false, true);
    }
    
    @Override
    protected RecordID getFieldValue(final AbstractCompetitor entity) {
        return entity.getDivisionId();
    }
}
