/*
 * Combo box model listing the events of an EventTable. All of its behaviour comes from
 * EntityComboBoxModel, typed here to AbstractEvent entries.
 */
package com.brivolor.checkpointreporter.ui.event;

import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.EventTable;
import com.brivolor.checkpointreporter.ui.models.EntityComboBoxModel;

/**
 * A ComboBoxModel for displaying events
 */
public class EventComboBoxModel extends EntityComboBoxModel<AbstractEvent, EventTable>{
    public EventComboBoxModel(EventTable table) {
        super(table);
    }

}
