/*
 * Turns a sighting into six table columns, with the COL_ constants giving each column's index for
 * both its header and its value. getColumnName and getColumnValue switch on the same constants,
 * and any index outside 0 to 5 yields null from both.
 */
package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.ui.models.EntityRowModel;

/**
 * Row model for converting sightings into rows for presentation in JTable.
 */
public class SightingRowModel implements EntityRowModel<AbstractSighting> {
    public static final int COL_TIME_ACTUAL = 0;
    public static final int COL_LOCATION = 1;
    public static final int COL_COMPETITOR = 2;
    public static final int COL_COMMENT = 3;
    public static final int COL_SENT = 4;
    public static final int COL_TIME_REPORTED = 5;
    
    /**
     * One more than the highest column index; getColumnCount reports it as the number of columns.
     */
    public static final int COL_COUNT = 6;

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case COL_TIME_ACTUAL: return "Actual Time";
            case COL_LOCATION: return "Location";
            case COL_COMPETITOR: return "Competitor";
            case COL_COMMENT: return "Comment";
            case COL_SENT: return "Sent?";
            case COL_TIME_REPORTED: return "Reported Time";
            default: return null;
        }
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public Object getColumnValue(AbstractSighting entity, int columnIndex) {
        // Cases are listed in a different order from the constants but match by value, so index 5
        // still returns the reported time and index 1 the location text.
        switch (columnIndex) {
            case COL_TIME_ACTUAL: return entity.getActualDateTime();
            case COL_TIME_REPORTED: return entity.getReportedDateTime();
            case COL_COMPETITOR: return entity.getCompetitorStr();
            case COL_LOCATION: return entity.getLocationStr();
            case COL_COMMENT: return entity.getComment();
            case COL_SENT: return entity.isSent();
            default: return null;
        }
    }
}
