/*
 * Supplies table rows for the divisions of one event, with a single Name column. getParentOfChild
 * answers with each division's event id, which is the key that links a row to the event given to
 * the constructor.
 */
package com.brivolor.checkpointreporter.ui.division;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.ui.models.ChildEntityTableModel;

public class DivisionTableModel extends ChildEntityTableModel<AbstractEvent, AbstractDivision, DivisionsTable>{
    public DivisionTableModel(DivisionsTable table, AbstractEvent evt) {
        super(table, evt);
    }
    
    /**
     * COL_COUNT is a count, not a column index. Only COL_NAME is defined, so it equals 1 and
     * getColumnCount exposes just the Name column.
     */
    public static final int COL_NAME = 0, COL_COUNT = 1;
    
    @Override
    public String getColumnName(int columnIndex) {
        // Indexes other than COL_NAME get a null header.
        switch (columnIndex) {
            case COL_NAME:  return "Name";
            default:
                return null;
        }
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }
    
    @Override
    protected RecordID getParentOfChild(AbstractDivision child) {
        // The division records its parent as an event id, so no event lookup is needed here.
        return child.getEventId();
    }

    @Override
    public Object getValueAt(AbstractDivision entity, int columnIndex) {
        // Only the Name column has a value; any other index yields null.
        switch (columnIndex) {
            case COL_NAME:  return entity.getName();
            default:
                return null;
        }
    }
    
}
