/*
 * Maps a sighting's location field to a row in the locations table. SightingsTable.initTable
 * registers it both downstream on the locations table and upstream on the sightings manager.
 */
package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;

class SightingLocationFK extends ForeignKeyMapping<AbstractLocation, AbstractSighting> {
    public SightingLocationFK(LocationsTable locationsTable, SightingsTable sightingsTable) {
        super(locationsTable, sightingsTable, "location", false, false);
    }

    /**
     * The location ID is also what the Sighting factories use to resolve the time zone.
     */
    @Override
    protected RecordID getFieldValue(AbstractSighting entity) {
        return entity.getLocationId();
    }
}
