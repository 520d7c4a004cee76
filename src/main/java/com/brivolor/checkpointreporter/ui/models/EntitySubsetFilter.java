package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.table.BaseEntity;

/**
 * Used for filtering entities in EntitySubsetModel
 *
 * @param <E> Entity type
 */
public interface EntitySubsetFilter<E extends BaseEntity<E>> {
    /**
     * Checks if entity should be ignored by entity subset model
     *
     * @param entity Entity record
     * @return Should be true if entity record must be ignored
     */
    boolean isFiltered(E entity);
}
