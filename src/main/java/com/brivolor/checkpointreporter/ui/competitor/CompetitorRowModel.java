/*
 * Maps a competitor to four table columns (number, status, start and finish) and gives each column
 * a header and a display value for each row.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.ui.models.EntityRowModel;

public class CompetitorRowModel implements EntityRowModel<AbstractCompetitor> {
    
    /**
     * Columns 0 to 3; COL_COUNT is the number of columns, not a column, so as an index it falls to
     * the default cases and yields null.
     */
    public static final int COL_NUMBER = 0, COL_STATUS = 1, COL_START = 2, COL_FINISH = 3, COL_COUNT = 4;

    @Override
    public String getColumnName(int columnIndex) {
        return switch(columnIndex) {
            case COL_NUMBER -> "Number";
            case COL_STATUS -> "Status";
            case COL_START -> "Started";
            case COL_FINISH -> "Finished";
            default -> null;
        };
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public Object getColumnValue(AbstractCompetitor entity, int columnIndex) {
        switch (columnIndex) {
            case COL_NUMBER -> {
                return entity.getNumber().toString();
            }
            case COL_STATUS -> {
                StringBuilder sb = new StringBuilder();
                sb.append(entity.getStatus());
                // Only a status equal to the string ELIMINATED gets its reason appended, so reason
                // X gives "ELIMINATED (X)"; other statuses show alone.
                if (entity.getStatus().equals("ELIMINATED")) {
                    sb.append(" (");
                    sb.append(entity.getStatusReason());
                    sb.append(")");
                }
                return sb.toString();
            }
            case COL_START -> {
                // With no start time the value is null rather than a string; the finish column
                // follows the same rule.
                if (entity.getStartTime() != null) return entity.getStartTime().toString();
                return null;
            }
            case COL_FINISH -> {
                if (entity.getFinishTime() != null) return entity.getFinishTime().toString();
                return null;
            }
            default -> { return  null; }
        }
    }
    
}
