/*
 * Exposes the subset of the competitors table picked by the given entity references as a
 * table-style model. Its column names, column count and cell values all come from
 * CompetitorsTableModelRowHelper, so its layout follows that helper.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.ui.models.SubsetTableModel;

import java.util.Collection;

public class SubsetCompetitorsComboBoxModel extends SubsetTableModel<AbstractCompetitor, CompetitorsTable> {

	public SubsetCompetitorsComboBoxModel(CompetitorsTable masterTable, Collection<EntityReference> keyCollection) {
		super(masterTable, keyCollection);
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return CompetitorsTableModelRowHelper.getColumnName(columnIndex);
	}
	
	@Override
	public int getColumnCount() {
		return CompetitorsTableModelRowHelper.getColumnCount();
	}

	@Override
	public Object getValueAt(AbstractCompetitor entity, int columnIndex) {
		return CompetitorsTableModelRowHelper.getValueAt(entity, columnIndex);
	}
}
