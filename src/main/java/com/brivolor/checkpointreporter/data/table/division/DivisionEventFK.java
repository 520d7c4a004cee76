/*
 * Maps each division's "event" field to the event table. getFieldValue supplies the referenced
 * event id that ForeignKeyMapping uses to relate divisions to their event.
 */
package com.brivolor.checkpointreporter.data.table.division;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.EventTable;

class DivisionEventFK extends ForeignKeyMapping<AbstractEvent,AbstractDivision> {

    public DivisionEventFK(EventTable eventTable, DivisionsTable divisionsTable) {
        super(eventTable, divisionsTable, "event", false, true);
    }

    @Override
    protected RecordID getFieldValue(AbstractDivision entity) {
        return entity.getEventId();
    }
}
