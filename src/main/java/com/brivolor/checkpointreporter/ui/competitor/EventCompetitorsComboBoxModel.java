package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.ui.event.EventEntityFilter;

/**
 * Provides a {@code ChildEntityComboBoxModel} that filters a {@code CompetitorsTable}
 * to find the subset that are children of the chosen {@code AbstractEvent}.
 * 
 * @see CompetitorsComboBoxModel
 * @see EventEntityFilter
 * @see CompetitorsTable
 */
public class EventCompetitorsComboBoxModel extends CompetitorsComboBoxModel<AbstractEvent> {

    /**
     * Basic constructor
     * @param table the underlying {@code CompetitorsTable}.
     * @param evt the particular {@code AbstractEvent} whose competitors are to be
     *        included in this model.
     */
    public EventCompetitorsComboBoxModel(CompetitorsTable table, AbstractEvent evt) {
        super(table, new EventEntityFilter<>(evt));
    }
    
}
