/*
 * Narrows the sightings model to one checkpoint and can further filter rows by sent state through
 * a SentSightingFilter. Whether that filter is active is held in filterSent, and the constructor,
 * clearFilters and setFilterSentEnable add or remove it from the model to match.
 * setFilterSentState only changes which sent value the filter tests, not whether it is applied.
 */
package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.sighting.SightingsTable;
import com.brivolor.checkpointreporter.ui.checkpoint.CheckpointEntityFilter;

/**
 * CheckpointSightingsTableModel manages the table model for displaying and manipulating
 * a set of sightings for a checkpoint. On instantiation it accepts the sightings
 * table to draw from.
 * 
 */
public class CheckpointSightingsTableModel extends BaseSightingsTableModel<AbstractCheckpoint> {

    private boolean filterSent;
    private final SentSightingFilter sentFilter;
    
    public CheckpointSightingsTableModel(SightingsTable table, AbstractCheckpoint cpt, boolean reversed, boolean filterSent) {
        // The superclass constructor runs before filterSent is set; the initFilters it calls is
        // its own private method, not the one here.
        super(table, new CheckpointEntityFilter<>(cpt), reversed);
        
        this.filterSent = filterSent;
        sentFilter = new SentSightingFilter(false);
        
        initFilters();
    }
    
    public CheckpointSightingsTableModel(SightingsTable table, AbstractCheckpoint cpt, boolean filterSent) {
        // Delegates with reversed set to false.
        this(table, cpt, false, filterSent);
    }
    
    @Override
    public void clearFilters() {
        super.clearFilters();
        // The superclass call re-adds the parent filter; this call re-adds the sent filter only
        // when filtering is enabled.
        initFilters();
    }
    
    public boolean isFilteringSentEnable() {
        return filterSent;
    }
    
    public void setFilterSentEnable(boolean filterSent) {
        // Returning on an unchanged value keeps the filter from being added twice or removed when
        // absent.
        if (this.filterSent != filterSent) {
            this.filterSent = filterSent;
            if (this.filterSent) {
                model.addFilter(sentFilter);
            } else {
                model.removeFilter(sentFilter);
            }
        }
    }
    
    public boolean getFilterSentState() {
        return sentFilter.isSent();
    }
    
    public void setFilterSentState(boolean sent) {
        sentFilter.setSent(sent);
    }
    
    private void initFilters() {
        if (filterSent)
            model.addFilter(sentFilter);
    }
}
