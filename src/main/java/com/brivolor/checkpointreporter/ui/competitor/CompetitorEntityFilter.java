package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorReferrer;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;

/**
 * Entity navigation filter for entities which belong to a
 * {@link com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor}.
 * @param <E> the type of competitor child entities to get
 */
public class CompetitorEntityFilter<E extends BaseEntity<E>>
    extends ChildEntityFilter<AbstractCompetitor, E>
{
    /**
     * Create a competitor navigation filter with the given competitor as the
     * parent.
     * @param parent the competitor to get the child entities of
     */
    public CompetitorEntityFilter(AbstractCompetitor parent) {
        super(parent);
    }
    
    @Override
    protected RecordID getParentOfChild(E child) {
        if (child instanceof CompetitorReferrer) {
            AbstractCompetitor competitor = ((CompetitorReferrer)child).getCompetitor();
            if (competitor != null) {
                return competitor.getId();
            }
        }
        
        return null;
    }
}
