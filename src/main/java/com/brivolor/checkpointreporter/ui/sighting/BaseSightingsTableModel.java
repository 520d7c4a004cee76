/*
 * Shows sightings in a table model limited to one parent entity through a ChildEntityFilter, with
 * SightingRowModel supplying the columns. The parent filter is added at construction and added
 * again after clearFilters, so clearing never leaves the model unfiltered by parent; setParent
 * changes that filter's parent in place.
 */
package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.sighting.SightingsTable;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;
import com.brivolor.checkpointreporter.ui.models.EntityTableModel;

/**
 * Base class for sightings table model used by checkpoints, competitors or locations.
 * 
 * @param <P> Parent entity (Competitor, Checkpoint or Location)
 */
public abstract class BaseSightingsTableModel<P extends BaseEntity<P>> extends EntityTableModel<AbstractSighting,SightingsTable> {
    /**
     * Held for the model's lifetime; getParent and setParent read and change this same filter
     * object.
     */
    private final ChildEntityFilter<P, AbstractSighting> parentFilter;

    public BaseSightingsTableModel(SightingsTable table, ChildEntityFilter<P, AbstractSighting> filter, boolean reversed) {
        super(table, new SightingRowModel(), reversed);
        parentFilter = filter;
        
        initFilters();
    }
    
    @Override
    public void clearFilters() {
        super.clearFilters();
        addFilter(parentFilter);
    }

    public P getParent() {
        return parentFilter.getParent();
    }
    
    public void setParent(P parent) {
        parentFilter.setParent(parent);
    }
    
    private void initFilters() {
        model.addFilter(parentFilter);
    }
}
