/*
 * Combo box model that only lists entities belonging to one parent, by installing a
 * ChildEntityFilter on the inherited subset model. The parent is read and set through that filter,
 * and clearing filters reinstalls it, so the parent restriction survives clearFilters.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.Table;

/**
 * Provides a collection of child entities given a mandatory parent entity
 *
 * @param <P> Parent entity type
 * @param <E> Entity type
 * @param <T> Table containing child entities
 */
public class ChildEntityComboBoxModel<P extends BaseEntity<P>, E extends BaseEntity<E>, T extends Table<E>>
    extends EntityComboBoxModel<E, T> {

    // Filter for handling parent events
    private final ChildEntityFilter<P, E> filter;


    public ChildEntityComboBoxModel(T table, ChildEntityFilter<P, E> filter) {
        super(table);
        this.filter = filter;
        initFilters();
    }

    public P getParent() { return filter.getParent(); }
    public void setParent(P parent) { filter.setParent(parent); }


    @Override public void clearFilters() {
        super.clearFilters();
        // Added back after the superclass empties the filter list, so this call can never remove
        // the parent restriction.
        initFilters();
    }


    private void initFilters() {
        model.addFilter(filter);
    }
}
