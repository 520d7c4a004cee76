/*
 * Maps each checkpoint's "stage" field onto the stages table, with the checkpoint's stage ID as
 * the key value. CheckpointsTable registers this mapping on both tables.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.data.table.stage.StagesTable;

class CheckpointStageFK extends ForeignKeyMapping<AbstractStage, AbstractCheckpoint> {
    public CheckpointStageFK(StagesTable stagesTable, CheckpointsTable checkpointsTable) {
        super(stagesTable, checkpointsTable, "stage", false, true);
    }

    @Override
    protected RecordID getFieldValue(AbstractCheckpoint entity) {
        return entity.getStageId();
    }
}
