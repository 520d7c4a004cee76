/*
 * Child-entity filter that works out each record's parent location ID, so lists can be narrowed to
 * the records under one location. The parent location is passed to ChildEntityFilter unchanged.
 */
package com.brivolor.checkpointreporter.ui.location;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationReferrer;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;

/**
 * Filters entities by their parent location
 */
public class LocationEntityFilter<E extends BaseEntity<E>> extends ChildEntityFilter<AbstractLocation, E>
{
    /**
     * Create a LocationEntityFilter
     * @param parent the parent location whose child records will be filtered.
     */
    public LocationEntityFilter(AbstractLocation parent)
    {
        super(parent);
    }
    
    /**
     * Gets the parent of this entity.
     * 
     * @param child the entity
     * @return the parent ID, or null if none
     */
    @Override
    protected RecordID getParentOfChild(E child)
    {
        // An entity that is not a LocationReferrer, or whose getLocation returns null, yields null
        // instead of an ID.
        if (child instanceof LocationReferrer)
        {
            AbstractLocation location = ((LocationReferrer)child).getLocation();
            if (location != null)
                return location.getId();
        }
    
        return null;
    }
}
