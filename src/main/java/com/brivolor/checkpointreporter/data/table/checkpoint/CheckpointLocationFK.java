/*
 * Maps each checkpoint's "location" field onto the locations table, with the checkpoint's location
 * ID as the key value. CheckpointsTable registers this mapping on both tables.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;

class CheckpointLocationFK extends ForeignKeyMapping<AbstractLocation, AbstractCheckpoint> {

    public CheckpointLocationFK(LocationsTable locationsTable, CheckpointsTable checkpointsTable) {
        super(locationsTable, checkpointsTable, "location", false, true);
    }

    @Override
    protected RecordID getFieldValue(AbstractCheckpoint entity) {
        return entity.getLocationId();
    }
}
