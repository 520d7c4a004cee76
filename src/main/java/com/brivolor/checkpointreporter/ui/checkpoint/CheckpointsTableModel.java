/*
 * Table model that lists the checkpoints of one stage as rows of seven columns. getColumnName and
 * getValueAt both map a column index through the same COL_ constants, and getParentOfChild links
 * each checkpoint to its stage id.
 */
package com.brivolor.checkpointreporter.ui.checkpoint;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointsTable;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.models.ChildEntityTableModel;

public class CheckpointsTableModel extends ChildEntityTableModel<AbstractStage, AbstractCheckpoint, CheckpointsTable> {
    /**
     * getColumnName and getValueAt both switch on these indexes, so a new column needs a constant,
     * a case in each switch and a new COL_COUNT.
     */
    public static final int COL_ORDER = 0;
    public static final int COL_NUMBER = 1;
    public static final int COL_LOCATION = 2;
    public static final int COL_REPORTED = 3;
    public static final int COL_START = 4;
    public static final int COL_FINISH = 5;
    public static final int COL_TZ = 6;

    /**
     * COL_TZ is the highest index, so the count is 6 + 1 = 7; this holds only while COL_TZ stays
     * the last constant.
     */
    public static final int COL_COUNT = COL_TZ + 1;
    
    public CheckpointsTableModel(CheckpointsTable table, AbstractStage stg) {
        super(table, stg);
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Cases are not in index order (COL_REPORTED comes last), but the switch matches by value,
        // so index 3 still gives "Is Reported?".
        switch (columnIndex) {
            case COL_ORDER:
                return "Order";
                
            case COL_NUMBER:
                return "Number";
                
            case COL_LOCATION:
                return "Location";
                
            case COL_START:
                return "Start time";
                
            case COL_FINISH:
                return "Finish time";
                
            case COL_TZ:
                return "Time-Zone";
        
            case COL_REPORTED:
                return "Is Reported?";
                
            default:
                // Something's wrong here...
                return null;                    
        }
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    protected RecordID getParentOfChild(AbstractCheckpoint child) {
        // A checkpoint row's parent is its stage, which matches the AbstractStage passed to the
        // constructor.
        return child.getStageId();
    }

    @Override
    public Object getValueAt(AbstractCheckpoint entity, int columnIndex) {
        switch (columnIndex) {
            case COL_ORDER:
                return entity.getOrder();
              
            case COL_NUMBER:
                return entity.getNumber();
                
            case COL_LOCATION:
                // If the location entity cannot be resolved, the cell falls back to the raw id:
                // "Unknown location " followed by the id's toString text.
                AbstractLocation loc = entity.getLocation();
                if (loc != null) {
                    return loc.getName();
                }
                return "Unknown location " + entity.getLocationId().toString();                    
                
            case COL_START:
                return entity.getStartTime();
                
            case COL_FINISH:
                return entity.getFinishTime();
                
            case COL_TZ:
                // The effective time zone is shown as its text form, not as the zone object.
                return entity.getEffectiveTZ().toString();
        
            case COL_REPORTED:
                return entity.isReported();
                
            default:
                // Something's wrong here...
                return null;                    
        }
    }
    
}
