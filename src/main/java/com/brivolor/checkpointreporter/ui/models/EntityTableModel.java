/*
 * Adapts a filtered, optionally reversed subset of a database table to a Swing table model. Row
 * count and entities come from the wrapped EntitySubsetModel, while column names, column count and
 * cell values come from the EntityRowModel, so changing the columns needs only a different row
 * model. Change notices from the subset model are turned into the matching fire calls, and filter,
 * ordering and lookup calls pass straight through. Callers must call init after construction to
 * subscribe to database changes and load the rows; the constructors do neither.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseSubscriber;
import com.brivolor.checkpointreporter.data.table.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * an AbstractTableModel that wraps an EntitySubsetModel
 *
 * column handling and values are handed off to the EntityRowModel
 *
 * @param <E> the type of Entity in the table
 * @param <T> the type of EntityTable
 */
public class EntityTableModel<E extends BaseEntity<E>,T extends Table<E>> extends AbstractTableModel implements DatabaseSubscriber {

    /**
     * Holds the rows; built once per instance from the table and order flag, and shared with
     * subclasses that add their own filters and listeners.
     */
    protected final EntitySubsetModel<E,T> model;
    protected final Logger logger;
    /**
     * Never null: a null row model passed to the constructor is replaced with the generic ID/Label
     * model.
     */
    protected final EntityRowModel<E> rowModel;

    /**
     * construct a model on a table using the generic ID/label row model
     * @param table the EntityTable to use
     */
    public EntityTableModel(T table) {
        this(table, false);
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param rowModel the EntityRowModel to use
     */
    public EntityTableModel(T table, EntityRowModel<E> rowModel) {
        this(table, rowModel, false);
    }

    /**
     * construct a model on a table using the generic ID/label row model
     * @param table the EntityTable to use
     * @param reversed if true, entity indexes are in reverse order
     */
    public EntityTableModel(T table, boolean reversed) {
        this(table, null, reversed);
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param rowModel the EntityRowModel to use, or null for the generic ID/label row model
     * @param reversed if true, entity indexes are in reverse order
     */
    public EntityTableModel(T table, EntityRowModel<E> rowModel, boolean reversed) {
        // Substituting the default before the assignment keeps rowModel non-null, so the column
        // methods below never need a null check.
        if(rowModel==null) rowModel = new GenericEntityRowModel<>();

        logger = Logger.getLogger(this.getClass().getCanonicalName());
        this.rowModel = rowModel;
        this.model = new EntitySubsetModel<>(table,reversed);
        // a reload means all data changed
        model.addModelListener(evt->{
            switch(evt.getType()){
                case EntitySubsetEvent.EVT_INSERT:
                    fireTableRowsInserted(evt.getFirst(), evt.getLast());
                    break;
                case EntitySubsetEvent.EVT_UPDATE:
                    fireTableRowsUpdated(evt.getFirst(), evt.getLast());
                    break;
                case EntitySubsetEvent.EVT_DELETE:
                    fireTableRowsDeleted(evt.getFirst(), evt.getLast());
                    break;
                case EntitySubsetEvent.EVT_RELOAD:
                    fireTableDataChanged();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * subscribe to table updates and reload the model - must be explicitly called
     * so that needed fireTableXXXX invokations are on the subclass
     */
    public void init(){
        // Subscribing comes before the reload, so the model is already listening for table changes
        // when the initial rows are loaded.
        subscribe();
        model.reload();
    }

    @Override
    public void subscribe() {
        model.subscribe();
    }

    @Override
    public void unsubscribe() {
        model.unsubscribe();
    }

    public final EntityRowModel<E> getRowModel() {
        return rowModel;
    }

    public void addFilter(EntitySubsetFilter<E> filter){
        model.addFilter(filter);
    }

    public void clearFilters(){
        model.clearFilters();
    }

    public void removeFilter(EntitySubsetFilter<E> filter){
        model.removeFilter(filter);
    }

    public boolean isReversed() {
        return model.isReversed();
    }

    public void setReversed(boolean reversed) {
        model.setReversed(reversed);
    }

    public int indexOf(E entity){
        return model.indexOf(entity);
    }

    public int indexOf(EntityReference ref){
        return model.indexOf(ref);
    }

    public int indexOf(RecordID id){
        return model.indexOf(id);
    }

    public T getTable() {
        return model.getTable();
    }

    public List<E> getEntities(){
        return model.getEntities();
    }

    public E getEntityAt(int idx){
        return model.getEntityAt(idx);
    }

    public List<E> getSelectedEntities(JTable tbl){
        // Row indices from the view are passed unchanged to getEntityAt, and the list keeps the
        // order of getSelectedRows; an empty selection gives an empty list.
        int[] indices = tbl.getSelectedRows();
        ArrayList<E> selected = new ArrayList<>(indices.length);
        for (int i = 0; i < indices.length; i++) {
            selected.add(getEntityAt(indices[i]));
        }
        return selected;
    }

    /**
     * sets the JTable selection to the record(s) in ids. clears any previously selected indices.
     * @param tbl the table
     * @param ids the ids to select
     */
    public void setSelectedEntities(JTable tbl, Collection<EntityReference> ids){
        setSelectedEntities(tbl, ids, true);
    }

    /**
     * sets the JTable selection to the entity(s) in ids.
     * @param tbl the table
     * @param ids the ids to select
     * @param exclusive if true clear any previous selection
     */
    public void setSelectedEntities(JTable tbl, Collection<EntityReference> ids, boolean exclusive){
        ListSelectionModel selection = tbl.getSelectionModel();
        if(exclusive) {
            // Without the clear, the matched rows are added to whatever rows were already
            // selected.
            selection.clearSelection();
        }

        for(EntityReference ref : ids){
            int idx = indexOf(ref);
            // References not in the current subset give a negative index and are skipped; each
            // match is added as a one-row interval, so scattered rows such as 2 and 7 both stay
            // selected.
            if(idx>=0) selection.addSelectionInterval(idx, idx);
         }
    }

    /**
     * reloads the (sub)set of entities into memory - should be called after making
     * a batch of changes to the filters
     * fires tableDataChanged event
     */
    public void reload(){
        model.reload();
        // Fired regardless of what the subset model reports while reloading, so attached views
        // always redraw every row after this call.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return model.getRowCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return rowModel.getColumnName(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return rowModel.getColumnCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Resolves the row to its entity and uses the entity overload, so both paths give the same
        // column value.
        return getValueAt(getEntityAt(rowIndex), columnIndex);
    }

    /**
     * Gives a column value for any entity, not only one at a known row, using the same row model
     * as the table cells.
     */
    public Object getValueAt(E entity, int columnIndex) {
        return rowModel.getColumnValue(entity, columnIndex);
    }
}
