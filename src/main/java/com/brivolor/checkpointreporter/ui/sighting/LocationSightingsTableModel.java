package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.sighting.SightingsTable;
import com.brivolor.checkpointreporter.ui.location.LocationEntityFilter;

/**
 * LocationSightingsTableModel manages the table model for displaying and manipulating
 * a set of sightings for a location. On instantiation it accepts the sightings
 * table to draw from.
 * 
 */
public class LocationSightingsTableModel extends BaseSightingsTableModel<AbstractLocation> {
    
    public LocationSightingsTableModel(SightingsTable table, AbstractLocation loc) {
        this(table, loc, false);
    }
    
    public LocationSightingsTableModel(SightingsTable table, AbstractLocation loc, boolean reversed) {
        super(table, new LocationEntityFilter<>(loc), reversed);
    }
}
