/*
 * Checkpoint combo-box model limited to one division: it passes the checkpoints table and a
 * DivisionEntityFilter built from the given division up to CheckpointsComboBoxModel.
 */
package com.brivolor.checkpointreporter.ui.checkpoint;

import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointsTable;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.ui.division.DivisionEntityFilter;

public class DivisionCheckpointsComboBoxModel extends CheckpointsComboBoxModel<AbstractDivision> {
    public DivisionCheckpointsComboBoxModel(CheckpointsTable table, AbstractDivision div) {
        super(table, new DivisionEntityFilter<>(div));
    }
}
