/*
 * Maps a sighting's checkpoint field to a row in the checkpoints table. SightingsTable.initTable
 * registers it both downstream on the checkpoints table and upstream on the sightings manager.
 */
package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointsTable;

class SightingCheckpointFK extends ForeignKeyMapping<AbstractCheckpoint, AbstractSighting> {
    public SightingCheckpointFK(CheckpointsTable checkpointsTable, SightingsTable sightingsTable) {
        super(checkpointsTable, sightingsTable, "checkpoint", false, false);
    }

    /**
     * This is null when the sighting gives only a checkpoint number or no checkpoint.
     */
    @Override
    protected RecordID getFieldValue(AbstractSighting entity) {
        return entity.getCheckpointId();
    }
}
