/*
 * Combo box model over the stages table whose entries are narrowed by a DivisionEntityFilter built
 * from the division given at construction.
 */
package com.brivolor.checkpointreporter.ui.stage;

import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.data.table.stage.StagesTable;
import com.brivolor.checkpointreporter.ui.division.DivisionEntityFilter;
import com.brivolor.checkpointreporter.ui.models.ChildEntityComboBoxModel;

public class StageComboBoxModel extends ChildEntityComboBoxModel<AbstractDivision, AbstractStage, StagesTable>
{
	public StageComboBoxModel(StagesTable table, AbstractDivision div)
	{
		// The division is only handed to the filter; this class keeps no field of its own.
		super(table, new DivisionEntityFilter<>(div));
	}
}
