/*
 * Maps a stage to two table columns: column 0 shows its order and column 1 its name. COL_COUNT
 * reports that count to the owning table model.
 */
package com.brivolor.checkpointreporter.ui.stage;

import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.models.EntityRowModel;

/**
 * A row model for an {@link com.brivolor.checkpointreporter.ui.models.EntityTableModel} to represent a {@link AbstractStage}.
 */
public class StagesRowModel implements EntityRowModel<AbstractStage> {
    // Column IDs
    public static final int COL_ORDER = 0;
    public static final int COL_NAME = 1;
    
    /**
     * Must equal the number of column IDs above.
     */
    public static final int COL_COUNT = 2;
    
    
    @Override
    public String getColumnName(int columnIndex) {
        // Any index other than 0 or 1 returns null.
        switch (columnIndex) {
            case COL_ORDER:
                return "Order";
            case COL_NAME:
                return "Name";
        }
        
        return null;
    }

    @Override
    public int getColumnCount() {
        return StagesRowModel.COL_COUNT;
    }

    @Override
    public Object getColumnValue(AbstractStage entity, int columnIndex) {
        // The entity must not be null; any other index returns null.
        switch (columnIndex) {
            case COL_ORDER:
                return entity.getOrder();
            case COL_NAME:
                return entity.getName();
        }
        
        return null;
    }
    
}
