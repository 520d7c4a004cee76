/*
 * Combo-box model that lists locations from a LocationsTable, narrowed through the shared
 * child-entity model to the locations that belong to one event.
 */
package com.brivolor.checkpointreporter.ui.location;

import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;
import com.brivolor.checkpointreporter.ui.event.EventEntityFilter;
import com.brivolor.checkpointreporter.ui.models.ChildEntityComboBoxModel;

/**
 * A combo-box model for selecting locations; this one is filtered by event
 */
public class LocationComboBoxModel extends ChildEntityComboBoxModel<AbstractEvent, AbstractLocation, LocationsTable>
{
    /**
     * Create a Location Select Model.
     * 
     * @param tbl the parent table
     * @param evt the parent event to filter against
     */
    public LocationComboBoxModel(LocationsTable tbl, AbstractEvent evt)
    {
        // An EventEntityFilter over locations is built from the given event and handed to the base
        // model together with the table.
        super(tbl, new EventEntityFilter<AbstractLocation>(evt));
    }
}
