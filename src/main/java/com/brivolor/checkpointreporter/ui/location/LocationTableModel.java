/*
 * Supplies a table of an event's locations with three fixed columns, choosing headers and cell
 * values by column index. getParentOfChild() reports each location's event id to the parent class.
 */
package com.brivolor.checkpointreporter.ui.location;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;
import com.brivolor.checkpointreporter.ui.models.ChildEntityTableModel;

/**
 * Data model for listing the locations of an event.
 *
 * Shows each location's name, geographic location and effective time-zone.
 */
public class LocationTableModel extends ChildEntityTableModel<AbstractEvent, AbstractLocation, LocationsTable>
{
    public static final int COL_NAME = 0;
    public static final int COL_LOCATION = 1;
    public static final int COL_TZ = 2;
    /**
     * Number of columns; indexes 0 to 2 are the only valid ones.
     */
    public static final int COL_COUNT = 3;
    
    public LocationTableModel(LocationsTable table, AbstractEvent evt) {
        super(table, evt);
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case COL_NAME: return "Name";
            case COL_LOCATION: return "Geographic location";
            case COL_TZ: return "Time-Zone";
        }
        // Any index outside 0 to 2 gets a null header.
        return null;
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    protected RecordID getParentOfChild(AbstractLocation child) {
        // Links each location to its parent event through the event id.
        return child.getEventId();
    }

    @Override
    public Object getValueAt(AbstractLocation entity, int columnIndex) {
        switch (columnIndex) {
            case COL_NAME: return entity.getName();
            case COL_LOCATION: return entity.getLocation();
            case COL_TZ: return entity.getEffectiveTZ().toString();
        }
        // Cells for indexes outside 0 to 2 are null.
        return null;
    }
    
}
