/*
 * Filters entities of any type by the event they belong to. For each candidate it gives
 * ChildEntityFilter that entity's event id as its parent id.
 */
package com.brivolor.checkpointreporter.ui.event;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;

public class EventEntityFilter<E extends BaseEntity<E>> extends ChildEntityFilter<AbstractEvent, E>{
    public EventEntityFilter(AbstractEvent parent) {
        super(parent);
    }

    @Override
    protected RecordID getParentOfChild(E child) {
        // An entity with no event reports a null parent id instead of failing with a
        // NullPointerException.
        AbstractEvent evt = child.getEvent();
        if (evt != null)
            return evt.getId();
        else
            return null;
    }
    
}
