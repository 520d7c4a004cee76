/*
 * Supplies two fixed columns for any entity: column 0 shows the entity id under the heading ID,
 * and column 1 its label under Label.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.table.BaseEntity;

/**
 * EntityRowModel for generic BaseEntity objects
 */
class GenericEntityRowModel<E extends BaseEntity<E>> implements EntityRowModel<E>{

    public static final int COL_ID = 0;
    public static final int COL_LABEL = 1;
    public static final int COL_COUNT = 2;

    @Override
    public String getColumnName(int columnIndex) {
        // Indexes other than 0 and 1 give a null name rather than an exception.
        switch(columnIndex){
            case COL_ID:    return "ID";
            case COL_LABEL: return "Label";
            default:        return null;
        }
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public Object getColumnValue(E entity, int columnIndex) {
        // Any other index yields null, matching the null column name.
        switch(columnIndex){
            case COL_ID:    return entity.getId();
            case COL_LABEL: return entity.getLabel();
            default:        return null;
        }
    }
}
