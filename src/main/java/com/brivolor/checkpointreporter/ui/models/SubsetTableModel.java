/*
 * Narrows an entity table model to an explicit, editable set of record ids. The id set is wrapped
 * in a membership filter that is installed at construction and installed again after clearFilters,
 * so it survives filter resets while other filters can still be added. The public add and remove
 * calls change the set and then reload the table; the private Quick variants change only the set,
 * so batch calls can reload once. A listener registered in the constructor drops from the set the
 * rows the subset model reports as deleted whose record the table no longer holds.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.Table;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * a entity table model that allows addition/removal of entities as well as filtering
 *
 * @param <E> the type of the entity in the subset
 * @param <T> the EntityTable type
 */
public abstract class SubsetTableModel<E extends BaseEntity<E>,T extends Table<E>> extends EntityTableModel<E,T> {

    /**
     * Sorted set shared by reference with the membership filter, so its elements must be mutually
     * comparable; while it is empty, every entity is filtered.
     */
    private final Set<RecordID> selection = new TreeSet<>();

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     */
    public SubsetTableModel(T table) {
        this(table,false);
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param rowModel the EntityRowModel to use
     */
    public SubsetTableModel(T table, EntityRowModel<E> rowModel) {
        this(table, rowModel, false);
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param selection the ids to add to the selection
     */
    public SubsetTableModel(T table, Collection<EntityReference> selection) {
        this(table, selection, false);
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param rowModel the EntityRowModel to use
     * @param selection the ids to add to the selection
     */
    public SubsetTableModel(T table, EntityRowModel<E> rowModel, Collection<EntityReference> selection) {
        this(table, rowModel, selection, false);
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param reversed if true, entity indexes are in reverse order
     */
    public SubsetTableModel(T table, boolean reversed) {
        this(table, null, null, reversed);
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param rowModel the EntityRowModel to use
     * @param reversed if true, entity indexes are in reverse order
     */
    public SubsetTableModel(T table, EntityRowModel<E> rowModel, boolean reversed) {
        // The filter is installed right after the superclass builds the subset model and before
        // any ids are added, which works because the filter reads this set live.
        super(table, rowModel, reversed);
        initFilter();

        // drop deleted rows whose record left the table from the selection; an updated
        // record stays, and the subset model removes the row itself, so nothing is reloaded here
        model.addModelListener((evt)->{
            if(evt.getType() == EntitySubsetEvent.EVT_DELETE){
                for(int row=evt.getFirst(); row <= evt.getLast(); row++){
                    E entity = getEntityAt(row);
                    if(!getTable().hasEntityWithId(entity.getId())) removeFromSelectionQuick(entity);
                }
            }
        });
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param selection the ids to add to the selection
     * @param reversed if true, entity indexes are in reverse order
     */
    public SubsetTableModel(T table, Collection<EntityReference> selection, boolean reversed) {
        this(table, null, selection, reversed);
    }

    /**
     * construct a model on a table
     * @param table the EntityTable to use
     * @param rowModel the EntityRowModel to use
     * @param selection the ids to add to the selection
     * @param reversed if true, entity indexes are in reverse order
     */
    public SubsetTableModel(T table, EntityRowModel<E> rowModel, Collection<EntityReference> selection, boolean reversed) {
        this(table, rowModel, reversed);
        // A null collection means an empty starting set; ids are taken from the references as
        // given, without the table check that addToSelection applies, and nothing is reloaded
        // here.
        if(selection != null) {
            for(EntityReference ref : selection){
                this.selection.add(ref.getId());
            }
        }
    }

    /**
     * add a record to the selection
     * @param id
     */
    public void addToSelection(RecordID id){
        addToSelectionQuick(id);
        // Reloads even when the id was missing from the table or already in the set, since the add
        // is silent in both cases.
        reload();
    }

    /**
     * add a record to the selection
     * @param entity
     */
    public void addToSelection(E entity){
        addToSelectionQuick(entity);
        reload();
    }

    /**
     * add records to the selection
     * @param c a list of Objects must be RecordID or E - other objects are ignored
     */
    public void addToSelection(Collection<Object> c){
        // Every item is added before one reload, so adding 50 ids costs one reload rather than 50.
        for(Object e : c){
            addToSelectionQuick(e);
        }
        reload();
    }

    /**
     * remove a record from the selection
     * @param id
     */
    public void removeFromSelection(RecordID id){
        removeFromSelectionQuick(id);
        reload();
    }

    /**
     * remove a record from the selection
     * @param entity
     */
    public void removeFromSelection(E entity){
        removeFromSelectionQuick(entity);
        reload();
    }

    /**
     * remove records from the selection
     * @param c a list of Objects must be RecordID or E - other objects are ignored
     */
    public void removeFromSelection(Collection<Object> c){
        for(Object e : c){
            // Same batching as the add overload: objects that are neither entities nor record ids
            // are ignored, and one reload follows.
            removeFromSelectionQuick(e);
        }
        reload();
    }

    /**
     * removes all filters from the model EXCEPT the membership filter for the
     * selected records
     */
    @Override
    public void clearFilters(){
        // The superclass call removes the membership filter along with the others, so it is added
        // back here; the id set itself is not changed.
        super.clearFilters();
        initFilter();
    }

    private void addToSelectionQuick(Object o){
        // Dispatches on the runtime type; anything else, including null, is ignored.
        if(o instanceof BaseEntity) {
            addToSelectionQuick((BaseEntity) o);
        } else if(o instanceof RecordID) {
            addToSelectionQuick((RecordID) o);
        }
    }

    private void addToSelectionQuick(RecordID id){
        // Ids the table does not hold are dropped silently, so the set only gains ids that existed
        // when they were added.
        if(getTable().hasEntityWithId(id)) selection.add(id);
    }

    private void addToSelectionQuick(BaseEntity<?> entity){
        addToSelectionQuick(entity.getId());
    }

    private void removeFromSelectionQuick(Object o){
        if(o instanceof BaseEntity){
            removeFromSelectionQuick((BaseEntity)o);
        } else if(o instanceof RecordID ){
            removeFromSelectionQuick((RecordID)o);
        }
    }

    private void removeFromSelectionQuick(RecordID id){
        // Removing an id that is not in the set does nothing, and no table check is made.
        selection.remove(id);
    }

    private void removeFromSelectionQuick(BaseEntity<?> entity){
        removeFromSelectionQuick(entity.getId());
    }

    private void initFilter(){
        // Each call adds a new filter object over the same shared set.
        model.addFilter(new SubsetFilter<>(selection));
    }
}
