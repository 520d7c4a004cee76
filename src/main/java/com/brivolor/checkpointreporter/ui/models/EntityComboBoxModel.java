/*
 * Swing combo box model over a filtered, sorted subset of one table's entities, showing each
 * entity's label as its element. It owns an EntitySubsetModel and translates that model's insert,
 * update, delete and reload events into ListDataEvents for the registered list listeners. The
 * selected item is kept apart from the entity list, while getSelectedEntity and setSelectedEntity
 * map between the combo box index and the subset rows. Callers use init, which subscribes before
 * the first reload so filters that listen for database events are active before rows are built.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseSubscriber;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.util.WeakLinkedList;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class EntityComboBoxModel<E extends BaseEntity<E>, T extends Table<E>>
    implements ComboBoxModel<String>, DatabaseSubscriber {

    protected final Logger logger;
    /**
     * Null entries met while iterating are skipped in notifyListeners.
     */
    private final WeakLinkedList<ListDataListener> listeners;

    protected final EntitySubsetModel<E, T> model;

    private Object selected;
    private boolean subscribed;


    public EntityComboBoxModel(T table) {
        this.model = new EntitySubsetModel<>(table);
        this.model.addModelListener(evt -> {
            switch (evt.getType()) {
                case EntitySubsetEvent.EVT_INSERT: notifyListenerAdded(evt.getFirst(), evt.getLast()); break;
                case EntitySubsetEvent.EVT_UPDATE: notifyListenerChanged(evt.getFirst(), evt.getLast()); break;
                case EntitySubsetEvent.EVT_DELETE: notifyListenerRemoved(evt.getFirst(), evt.getLast()); break;

                // Reload events carry -1 for both indices, so the range sent is built from the
                // current size instead.
                case EntitySubsetEvent.EVT_RELOAD:
                    notifyListenerChanged(0, getSize() - 1);
                    break;
            }
        });
        this.listeners = new WeakLinkedList<>();
        this.selected = null;
        this.subscribed = false;
        this.logger = Logger.getLogger(getClass().getCanonicalName());
    }


    public void init() {
        subscribe();
        reload();
    }

    @Override public void subscribe() {
        model.subscribe();
        // This flag mirrors the last subscribe or unsubscribe call made through this model.
        subscribed = true;
    }

    @Override public void unsubscribe() {
        model.unsubscribe();
        subscribed = false;
    }

    public boolean isSubscribed() {
        return subscribed;
    }


    public void addFilter(EntitySubsetFilter<E> filter) {
        model.addFilter(filter);
    }

    public void clearFilters() {
        model.clearFilters();
    }

    public void removeFilter(EntitySubsetFilter<E> filter) {
        model.removeFilter(filter);
    }


    public int indexOf(E entity) {
        return model.indexOf(entity);
    }

    public int indexOf(EntityReference ref) {
        return model.indexOf(ref);
    }

    public int indexOf(RecordID id) {
        return model.indexOf(id);
    }


    public T getTable() {
        return model.getTable();
    }

    public List<E> getEntities() {
        return model.getEntities();
    }

    public E getEntityAt(int idx) {
        return model.getEntityAt(idx);
    }


    @Override public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    @Override public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }


    public E getSelectedEntity(JComboBox cb) {
        // A negative index means nothing is selected; otherwise the index addresses the subset
        // rows directly, since element i is the label of row i.
        int idx = cb.getSelectedIndex();
        if (idx < 0)
            return null;

        return getEntityAt(idx);
    }

    public void setSelectedEntity(E entity, JComboBox cb) {
        // indexOf gives -1 for a null or absent entity, and JComboBox treats index -1 as clearing
        // its selection.
        cb.setSelectedIndex(indexOf(entity));
    }


    @Override public String getElementAt(int index) {
        // Throws for an index outside 0 to getSize() minus one, as the subset rows are read
        // directly.
        return getEntityAt(index).getLabel();
    }

    @Override public int getSize() {
        return model.getRowCount();
    }


    @Override public void setSelectedItem(Object anItem) {
        // Stores whatever object the combo box passes, often one of the label strings from
        // getElementAt, and reports a selection change (-1, -1) as Swing's own models do.
        if (anItem != null)
            selected = anItem;
        else
            selected = null;

        notifyListenerChanged(-1, -1);
    }

    @Override public Object getSelectedItem() {
        return selected;
    }


    //------------------------------------------------------------------------//

    public void reload() {
        model.reload();
        // A choice that is not one of the reloaded items is shown as no choice
        if (selected != null && getEntities().stream().noneMatch(e -> e.getLabel().equals(selected)))
            setSelectedItem(null);
    }


    protected void notifyListenerAdded(int startIdx, int endIdx) {
        notifyListeners(new ListDataEvent(EntityComboBoxModel.this, ListDataEvent.INTERVAL_ADDED, startIdx, endIdx));
    }

    protected void notifyListenerChanged(int startIdx, int endIdx) {
        notifyListeners(new ListDataEvent(EntityComboBoxModel.this, ListDataEvent.CONTENTS_CHANGED, startIdx, endIdx));
    }

    protected void notifyListenerRemoved(int startIdx, int endIdx) {
        notifyListeners(new ListDataEvent(EntityComboBoxModel.this, ListDataEvent.INTERVAL_REMOVED, startIdx, endIdx));
    }



    private void notifyListeners(ListDataEvent e) {
        for (ListDataListener l : listeners)
            if (l != null) {
                // The event type chooses which listener callback runs; types other than these
                // three are not delivered.
                switch (e.getType()) {
                    case ListDataEvent.CONTENTS_CHANGED:
                        l.contentsChanged(e);
                        break;
                    case ListDataEvent.INTERVAL_ADDED:
                        l.intervalAdded(e);
                        break;
                    case ListDataEvent.INTERVAL_REMOVED:
                        l.intervalRemoved(e);
                        break;
                }
            }
    }
}
