/*
 * Links each location to its owning event by reading the location's event ID, letting the
 * foreign-key mapping connect the locations table to the events table under the field name event.
 */
package com.brivolor.checkpointreporter.data.table.location;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.EventTable;

class LocationEventFK extends ForeignKeyMapping<AbstractEvent, AbstractLocation> {
    public LocationEventFK(EventTable eventTable, LocationsTable locationsTable) {
        super(eventTable, locationsTable, "event", false, true);
    }

    @Override
    protected RecordID getFieldValue(AbstractLocation entity) {
        return entity.getEventId();
    }
}
