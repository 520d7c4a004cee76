package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.ui.models.ChildEntityComboBoxModel;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;

/**
 * Provides a {@code ChildEntityComboBoxModel} that filters a {@code CompetitorsTable}
 * to find the subset that are children of the chosen parent. The {@link ChildEntityFilter}
 * implemented by the subclass specifies the parent.
 * 
 * @see ChildEntityFilter
 * @see ChildEntityComboBoxModel
 * @see CompetitorsTable
 *
 * @param <P> the type of the parent objects.
 */
public abstract class CompetitorsComboBoxModel<P extends BaseEntity<P>> 
        extends ChildEntityComboBoxModel<P, AbstractCompetitor, CompetitorsTable> {

    /**
     * Basic constructor
     * @param table the underlying {@code CompetitorsTable}.
     * @param filter the filter object that determines which subset of competitors to present
     */
    public CompetitorsComboBoxModel(CompetitorsTable table, ChildEntityFilter<P, AbstractCompetitor> filter) {
        super(table, filter);
    }
    
}
