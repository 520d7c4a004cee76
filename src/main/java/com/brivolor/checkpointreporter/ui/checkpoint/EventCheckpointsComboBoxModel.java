/*
 * Checkpoint combo-box model limited to one event: it passes the checkpoints table and an
 * EventEntityFilter built from the given event up to CheckpointsComboBoxModel.
 */
package com.brivolor.checkpointreporter.ui.checkpoint;

import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointsTable;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.ui.event.EventEntityFilter;

public class EventCheckpointsComboBoxModel extends CheckpointsComboBoxModel<AbstractEvent> {
    public EventCheckpointsComboBoxModel(CheckpointsTable table, AbstractEvent evt) {
        super(table, new EventEntityFilter<>(evt));
    }
}
