/*
 * Marks an entity as filtered whenever its id is not in a given set of record ids.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;

import java.util.Set;

/**
 * an entity filter that filters on membership in a fixed set of ids
 */
class SubsetFilter<E extends BaseEntity<E>> implements EntitySubsetFilter<E>{

    private final Set<RecordID> selection;

    SubsetFilter(Set<RecordID> selection) {
        // The set is kept by reference, so later additions or removals by its owner change this
        // filter's result without replacing the filter.
        this.selection = selection;
    }

    @Override
    public boolean isFiltered(E entity) {
        return !selection.contains(entity.getId());
    }
}
