/*
 * Builds a SubsetTableModel over a CompetitorsTable, passing the superclass a new
 * CompetitorRowModel and the entity references to keep. Beyond this constructor the class adds no
 * behaviour.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.ui.models.SubsetTableModel;

import java.util.Collection;

/**
 * Wraps a CompetitorsTable model to expose only a subset
 * of the competitors
 */
public class SubsetCompetitorsTableModel extends SubsetTableModel<AbstractCompetitor, CompetitorsTable> {

    public SubsetCompetitorsTableModel(CompetitorsTable table, Collection<EntityReference> selected) {
        super(table, new CompetitorRowModel(), selected);
    }
    
}
