/*
 * Keeps the entities of one table that pass every filter as a sorted row list, optionally
 * reversed, and keeps that list current from the table's database events. rows holds the visible
 * entities in order and entityIdx maps each record id to its row; indexOf repairs the map when it
 * has gone stale. Callers subscribe and then reload, as init does; subscribing also subscribes any
 * filter that is a DatabaseSubscriber, and addFilter, removeFilter and clearFilters keep filter
 * subscriptions matched to the model's own. Each change is reported to model listeners as an
 * EntitySubsetEvent.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.DatabaseSubscriber;
import com.brivolor.checkpointreporter.data.table.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class EntitySubsetModel<E extends BaseEntity<E>, T extends Table<E>>
    implements DatabaseEventListener {

    protected final Logger logger;

    private final List<E> rows;
    /**
     * A TreeMap keyed by record id in their natural ordering; after a delete, the stored indices
     * of later rows can be one too high until reindexRows runs.
     */
    private final Map<RecordID, Integer> entityIdx;

    private final T table;

    private boolean reversed, subscribed;
    private final List<EntitySubsetFilter<E>> filters;

    private final List<EntitySubsetEventListener> listeners;


    public EntitySubsetModel(T table) {
        this(table, false);
    }

    public EntitySubsetModel(T table, boolean reversed) {
        this.table = table;

        this.listeners = new LinkedList<>();
        this.filters = new LinkedList<>();

        this.rows = new ArrayList<>();
        this.entityIdx = new TreeMap<>();

        this.logger = Logger.getLogger(getClass().getCanonicalName());

        this.reversed = reversed;

        this.subscribed = false;
    }


    public void init() {
        subscribe();
        reload();
    }


    public boolean isSubscribed() {
        return subscribed;
    }

    public void subscribe() {
        logger.log(Level.FINEST, "Subscribing to {0} table", table.getName());
        table.addDatabaseListener(this);
        for (EntitySubsetFilter<E> filter : filters)
            subscribeFilter(filter);

        this.subscribed = true;
    }

    public void unsubscribe() {
        logger.log(Level.FINEST, "Unsubscribing from {0} table", table.getName());
        table.removeDatabaseListener(this);

        // Filters are unsubscribed only if the model was subscribed, matching the earlier
        // subscribeFilter calls; the table listener is removed either way.
        if (isSubscribed()) {
            for (EntitySubsetFilter<E> filter : filters)
                unsubscribeFilter(filter);
        }

        this.subscribed = false;
    }


    public void addFilter(EntitySubsetFilter<E> filter) {
        this.filters.add(filter);
        if (isSubscribed())
            subscribeFilter(filter);
    }

    public void clearFilters() {
        // Filters are unsubscribed before the list is emptied, since afterwards nothing here
        // refers to them.
        if (isSubscribed()) {
            for (EntitySubsetFilter<E> filter : filters)
                unsubscribeFilter(filter);
        }
        this.filters.clear();
    }

    public void removeFilter(EntitySubsetFilter<E> filter) {
        if (isSubscribed())
            unsubscribeFilter(filter);
        this.filters.remove(filter);
    }


    public void addModelListener(EntitySubsetEventListener l) {
        this.listeners.add(l);
    }

    public void removeModelListener(EntitySubsetEventListener l) {
        this.listeners.remove(l);
    }

    public EntitySubsetEventListener[] getModelListeners() {
        // Returns a copy, so changing the array does not change the listener list.
        EntitySubsetEventListener[] res = new EntitySubsetEventListener[listeners.size()];
        listeners.toArray(res);
        return res;
    }


    //------------------------------------------------------------------------//

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        if (this.reversed != reversed) {
            this.reversed = reversed;
            reload();
        }
    }


    //------------------------------------------------------------------------//

    public int indexOf(E entity) {
        if (entity == null)
            return -1;
        return indexOf(entity.getId());
    }

    public int indexOf(EntityReference ref) {
        if (ref == null)
            return -1;
        return indexOf(ref.getId());
    }

    public int indexOf(RecordID id) {
        while (true) {
            Integer idx = entityIdx.get(id);
            if (idx == null) return -1;
            // A missing id means the entity is not shown. If the stored index is out of range or
            // points at another entity, the map is rebuilt and the lookup retried. Example: rows
            // A, B, C, then deleting A leaves C stored at 2 with size 2, so reindexRows runs and C
            // is found at 1.
            if ((idx < 0) || (idx >= getRowCount()) || (!rows.get(idx).getId().equals(id)))
                reindexRows();
            else
                return idx;
        }
    }


    public T getTable() {
        return this.table;
    }

    public List<E> getEntities() {
        // A new list, so callers can change it without touching the rows; the entities themselves
        // are shared.
        return new ArrayList<>(this.rows);
    }

    public E getEntityAt(int idx) {
        return rows.get(idx);
    }


    public List<E> getSelectedEntities(JTable tbl) {
        // Selected view rows are used as row indices of this model as they stand.
        int[] indices = tbl.getSelectedRows();
        ArrayList<E> selected = new ArrayList<>(indices.length);
        for (int i = 0; i < indices.length; i++)
            selected.add(getEntityAt(indices[i]));
        return selected;
    }

    public void setSelectedEntities(JTable tbl, Collection<EntityReference> ids) {
        setSelectedEntities(tbl, ids, true);
    }

    public void setSelectedEntities(JTable tbl, Collection<EntityReference> ids, boolean exclusive) {
        ListSelectionModel selection = tbl.getSelectionModel();

        // Non-exclusive calls keep the current selection and add to it; references not found among
        // the rows are skipped.
        if (exclusive)
            selection.clearSelection();

        for (EntityReference ref : ids) {
            int idx = indexOf(ref);
            if (idx >= 0)
                selection.addSelectionInterval(idx, idx);
        }
    }


    //------------------------------------------------------------------------//

    public void reload() {
        logger.finest("Reloading model");

        entityIdx.clear();
        rows.clear();
        // Rebuilt from scratch: every table entity is tested against all filters, and the kept
        // ones are sorted by natural order, reversed if requested, and indexed before the single
        // reload event goes out.
        for (E entity : table) {
            if (!ignoreEntity(entity)) {
                logger.log(Level.FINEST, "Including entity {0}", entity);
                rows.add(entity);
            }
            else
                logger.log(Level.FINEST, "Excluding entity {0}", entity);
        }

        rows.sort(null);
        reverseRows();

        reindexRows();

        notifyEventListeners(EntitySubsetEvent.reload(this));
    }

    //------------------------------------------------------------------------//

    public int getRowCount() {
        return rows.size();
    }


    //------------------------------------------------------------------------//

    @Override public void onDatabaseEvent(DatabaseEvent evt) {
        // Check if we must drop this event
        if (ignoreEvent(evt)) {
            logger.log(Level.FINEST, "Ignoring event {0}", evt);
            return;
        }

        // Only events from this model's own table object get here; record types other than INSERT,
        // UPDATE and DELETE fall through the switch with no effect.
        E oldEntity = (E)evt.getOld();
        E newEntity = (E)evt.getNew();

        // Handle event depending on type
        switch (evt.getRecType()) {
            case "INSERT":
                logger.log(Level.FINEST, "Handling insertion of {0}", newEntity);
                onInsertEntity(newEntity);
                break;

            case "UPDATE":
                logger.log(Level.FINEST, "Handling replacement of {0} with {1}", new Object[]{oldEntity, newEntity});
                onUpdateEntity(oldEntity, newEntity);
                break;

            case "DELETE":
                logger.log(Level.FINEST, "Handling deletion of {0}", oldEntity);
                onDeleteEntity(oldEntity);
                break;
        }
    }

    protected void onInsertEntity(E entity) {
        // Ignore entity record if it's considered as hidden
        if (ignoreEntity(entity))
            return;

        // The whole list is re-sorted and reindexed, so the event reports the entity's final
        // position rather than the end of the list. Example: rows 1, 3 plus entity 2 give 1, 2, 3
        // and an insert event for row 1.
        rows.add(entity);
        rows.sort(null);
        reverseRows();

        reindexRows();

        int idx = indexOf(entity);
        notifyEventListeners(EntitySubsetEvent.insert(this, idx));
    }

    protected void onUpdateEntity(E oldEntity, E newEntity) {
        // Delete old entity and insert new entity
        onDeleteEntity(oldEntity);
        // When the new version is filtered out, only the old one's delete event is sent, so the
        // row simply disappears.
        if (ignoreEntity(newEntity)) return;
        onInsertEntity(newEntity);
    }

    protected void onDeleteEntity(E entity) {
        int idx = indexOf(entity);

        if (idx >= 0) {
            // Listeners hear of the delete while the row is still present, so getEntityAt(idx) can
            // still return it then. The index map is not rebuilt here; indexOf does that when it
            // next meets a stale index.
            notifyEventListeners(EntitySubsetEvent.delete(this, idx));
            rows.remove(idx);
            entityIdx.remove(entity.getId());
        }
    }

    protected boolean ignoreEvent(DatabaseEvent evt) {
        return (evt.getTable() != table);
    }

    protected boolean ignoreEntity(E entity) {
        for (EntitySubsetFilter<E> filter : filters) {
            // The first filter that flags the entity hides it; with no filters every entity is
            // kept.
            if (filter.isFiltered(entity))
                return true;
        }
        return false;
    }

    protected void reindexRows() {
        logger.finest("Re-indexing rows");

        entityIdx.clear();

        int idx = 0;
        for (E entity : rows) {
            entityIdx.put(entity.getId(), idx);
            ++idx;
        }
    }


    //------------------------------------------------------------------------//

    private void subscribeFilter(EntitySubsetFilter<E> filter) {
        if (filter instanceof DatabaseSubscriber)
            ((DatabaseSubscriber)filter).subscribe();
    }

    private void unsubscribeFilter(EntitySubsetFilter<E> filter) {
        if (filter instanceof DatabaseSubscriber)
            ((DatabaseSubscriber)filter).unsubscribe();
    }


    private void reverseRows() {
        if (isReversed()) {
            // Swaps from both ends inward. Example: five rows swap 0 with 4 and 1 with 3, leaving
            // row 2 in place.
            for (int i = 0, j = (rows.size() - 1); i < (rows.size() / 2); ++i, --j) {
                E tmp = rows.get(i);
                rows.set(i, rows.get(j));
                rows.set(j, tmp);
            }
        }
    }


    //------------------------------------------------------------------------//

    private void notifyEventListeners(EntitySubsetEvent evt) {
        for (EntitySubsetEventListener l : listeners)
            l.onSubsetModelEvent(evt);
    }
}
