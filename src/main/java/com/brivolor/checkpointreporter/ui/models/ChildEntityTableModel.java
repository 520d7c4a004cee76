/*
 * Table model that shows only the child entities of one parent, by adding a filter to the
 * inherited subset model that compares each entity's parent identifier with the parent's
 * identifier. It also listens on the parent entity itself, following it to its updated object or
 * dropping it on delete. Unlike ChildEntityFilter it keeps no subscribed flag: setParent always
 * moves the listener and then reloads the rows, and subscribe and unsubscribe add or remove the
 * parent listener alongside the inherited table subscription.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.Table;

import java.util.logging.Level;

/**
 * Represents table with entities of particular parent entity
 *
 * @param <P> Parent entity type
 * @param <E> Child entity type
 * @param <T> Table containing child entities
 */
public abstract class ChildEntityTableModel<P extends BaseEntity<P>, E extends BaseEntity<E>, T extends Table<E>>
    extends EntityTableModel<E, T>
    implements DatabaseEventListener {

    private P parent;


    public ChildEntityTableModel(T table, P parent) {
        // Defaults to the non-reversed row order.
        this(table, parent, false);
    }

    public ChildEntityTableModel(T table, P parent, boolean reverse) {
        super(table, reverse);
        this.parent = parent;
        initFilter();
    }


    public P getParent() { return parent; }

    public void setParent(P parent) {
        // Unregisters from the old parent before the field is overwritten, since afterwards that
        // reference is gone; the reload then rebuilds rows under the new parent.
        unsubscribeParent();
        this.parent = parent;
        subscribeParent();
        reload();
    }


    @Override public void subscribe() {
        super.subscribe();
        subscribeParent();
    }

    @Override public void unsubscribe() {
        super.unsubscribe();
        unsubscribeParent();
    }


    @Override public void onDatabaseEvent(DatabaseEvent evt) {
        // Check only records related to parent record
        if ((evt.getOld() == getParent()) || (evt.getNew() == getParent())) {
            switch (evt.getRecType()) {
                case "UPDATE":
                    // Replace parent with the new record
                    this.parent = (P)evt.getNew();
                    logger.log(Level.FINEST, "Parent entity has been replaced: {0}", parent);
                    break;

                // Once the parent is null, ignoreEntity hides every row; the reload drops them.
                case "DELETE":
                    logger.finest("Parent entity has been deleted");
                    unsubscribeParent();
                    this.parent = null;
                    reload();
                    break;
            }
        }
    }


    @Override public void reload() {
        logger.log(Level.FINEST, "Parent filter: {0}", getParent());
        super.reload();
    }

    @Override public void clearFilters() {
        super.clearFilters();
        // The superclass emptied the filter list, so the parent filter is added back to keep rows
        // restricted to the parent.
        initFilter();
    }

    private void subscribeParent() {
        logger.log(Level.FINEST, "Subscribing to parent entity {0}", parent);
        if (parent != null)
            parent.addDatabaseListener(this);
    }

    private void unsubscribeParent() {
        logger.log(Level.FINEST, "Unsubscribing from parent entity {0}", parent);
        if (parent != null)
            parent.removeDatabaseListener(this);
    }

    private void initFilter() {
        // The lambda calls ignoreEntity on each test, so it always reads the current parent rather
        // than the one present at construction.
        model.addFilter(entity -> ignoreEntity(entity));
    }


    public boolean ignoreEntity(E entity) {
        P parent = getParent();
        if (parent == null) {
            logger.log(Level.FINEST, "Dropping {0} due to no parent", entity);
            return true;
        }

        // Check if this entity belongs to current parent record
        RecordID entityParentId = getParentOfChild(entity);
        // equals with a null child parent id gives false, so such entities are hidden.
        boolean matchParent = parent.getId().equals(entityParentId);
        logger.log(Level.FINEST, "Matches parent {0} [parent: {1}]? {2}", new Object[]{entity, entityParentId, matchParent});
        return !matchParent;
    }


    /**
     * Gets identifier of parent entity for entity record
     *
     * @param entity Entity record
     * @return Identifier of parent
     */
    protected abstract RecordID getParentOfChild(E entity);
}
