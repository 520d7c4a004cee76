/*
 * Base combo-box model for choosing checkpoints. It binds the checkpoints table to
 * ChildEntityComboBoxModel with a filter over some parent type P.
 */
package com.brivolor.checkpointreporter.ui.checkpoint;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointsTable;
import com.brivolor.checkpointreporter.ui.models.ChildEntityComboBoxModel;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;

/**
 * Abstract though it adds no members: subclasses fix P and build the matching filter, as
 * DivisionCheckpointsComboBoxModel does.
 */
public abstract class CheckpointsComboBoxModel<P extends BaseEntity<P>> extends ChildEntityComboBoxModel<P, AbstractCheckpoint, CheckpointsTable> {
    public CheckpointsComboBoxModel(CheckpointsTable table, ChildEntityFilter<P, AbstractCheckpoint> filter) {
        super(table, filter);
    }

}
