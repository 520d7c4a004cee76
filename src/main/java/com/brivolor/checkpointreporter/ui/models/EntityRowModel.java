/*
 * Column layout for showing entities as table rows: names, count and per-entity cell values.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.table.BaseEntity;

public interface EntityRowModel<E extends BaseEntity<E>> {
    String getColumnName(int column);

    int getColumnCount();
    Object getColumnValue(E entity, int column);
}
