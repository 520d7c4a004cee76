package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.ui.division.DivisionEntityFilter;

/**
 * A {@link CompetitorsComboBoxModel} presenting the competitors of one division.
 */
public class DivisionCompetitorsComboBoxModel extends CompetitorsComboBoxModel<AbstractDivision> {

    /**
     * Basic constructor
     * @param table the underlying {@code CompetitorsTable}.
     * @param div the particular {@code AbstractDivision} whose competitors are to be
     *        included in this model.
     */
    public DivisionCompetitorsComboBoxModel(CompetitorsTable table, AbstractDivision div) {
        super(table, new DivisionEntityFilter<>(div));
    }
    
}
