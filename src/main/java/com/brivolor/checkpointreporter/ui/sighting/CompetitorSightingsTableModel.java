package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.sighting.SightingsTable;
import com.brivolor.checkpointreporter.ui.competitor.CompetitorEntityFilter;

/**
 * CompetitorSightingsTableModel manages the table model for displaying and manipulating
 * a set of sightings for a competitor. On instantiation it accepts the sightings
 * table to draw from.
 * 
 */
public class CompetitorSightingsTableModel extends BaseSightingsTableModel<AbstractCompetitor> {
    
    public CompetitorSightingsTableModel(SightingsTable table, AbstractCompetitor cmp) {
        this(table, cmp, false);
    }
    
    public CompetitorSightingsTableModel(SightingsTable table, AbstractCompetitor cmp, boolean reversed) {
        super(table, new CompetitorEntityFilter<>(cmp), reversed);
    }
}
