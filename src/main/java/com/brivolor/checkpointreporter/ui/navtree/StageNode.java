/*
 * Represents one stage and keeps its own checkpoint child nodes, keyed by checkpoint id. Events on
 * the stage table go to the inherited handling. Checkpoint inserts, updates and deletes that touch
 * this stage add, move or drop a CheckpointNode and notify the shared router. Child order is a
 * sorted list built lazily from the map and discarded on every change.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.event.TreeModelEvent;

class StageNode extends EntityNode<AbstractStage> {
    /**
     * Lookup by checkpoint id; the display order comes from nodeOrder, not from this map's key
     * order.
     */
    private final Map<RecordID,CheckpointNode> nodes = new TreeMap<>();
    /**
     * Holds the sorted order of the nodes; null means it is stale, and enumerateChildren rebuilds
     * it.
     */
    private ArrayList<CheckpointNode> nodeOrder = null;
        
    public StageNode(StagesNode parent, AbstractStage entity, NavTreeEventRouter eventRouter) {
        super(parent, entity, eventRouter);
    }

    @Override
    public void reload() throws DatabaseException {
        super.reload();
        getLogger().log(Level.FINEST, "Reloading children nodes");
        reloadChildNodes();
    }

    @Override
    public void subscribe() {
        super.subscribe();
        getEntity().getDatabase().getCheckpointsTable().addDatabaseListener(this);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        getEntity().getDatabase().getCheckpointsTable().removeDatabaseListener(this);
    }

    @Override
    public List<NavTreeNode> getChildren() {
        enumerateChildren();
        // Returns a copy so callers cannot disturb the cached order; it is never null, so a stage
        // is never a leaf.
        return new ArrayList<>(this.nodeOrder);
    }
    
    @Override
    public void onDatabaseEvent(DatabaseEvent evt) {
        if (ignoreEvent(evt)) {
            getLogger().log(Level.FINEST, "Ignoring event {0}", evt);
            return;
        }
        
        // Events from any other table are treated as checkpoint events.
        if (evt.getTable() == getEntity().getTable()) {
            super.onDatabaseEvent(evt);
        } else {
            switch (evt.getRecType()) {
                case "INSERT" -> {
                    getLogger().log(Level.FINEST, "Inserting new checkpoint: {0}", evt.getNew());
                    onInsertChild((AbstractCheckpoint) evt.getNew());
                }
                case "DELETE" -> {
                    getLogger().log(Level.FINEST, "Deleting old checkpoint: {0}", evt.getOld());
                    onDeleteChild((AbstractCheckpoint) evt.getOld());
                }
                case "UPDATE" -> {
                    // A checkpoint moved to another stage leaves this node and one moved here is
                    // added; one that stays comes to its sorted row.
                    AbstractCheckpoint cpt = (AbstractCheckpoint) evt.getNew();
                    boolean shown = this.nodes.containsKey(cpt.getId());
                    boolean belongs = getEntity().getId().equals(cpt.getStageId());
                    if (shown && !belongs) onDeleteChild((AbstractCheckpoint) evt.getOld());
                    else if (!shown && belongs) onInsertChild(cpt);
                    else if (shown) onUpdateChild(cpt);
                }
            }
        }
    }

    @Override
    public NavTreeNode getChildForEntity(BaseEntity entity) {
        getLogger().log(Level.FINEST, "Look up node for {0}", entity);
        if (entity instanceof AbstractStage) {
            getLogger().log(Level.FINEST, "Look up stage {0}", entity);
            return super.getChildForEntity(entity); 
        }
        // Any non-stage entity is looked up by id among this stage's checkpoints; an id with no
        // node gives null.
        if (entity != null) {
            getLogger().log(Level.FINEST, "Look up checkpoint {0}", entity);
            return this.nodes.get(entity.getId());
        }
        getLogger().log(Level.FINEST, "Null entity requested");
        return null;
    }
    
    protected void enumerateChildren() {
        if (this.nodeOrder == null) {
            getLogger().log(Level.FINEST, "Enumerating children");
            ArrayList<CheckpointNode> children = new ArrayList<>(this.nodes.values());
            getLogger().log(Level.FINEST, "Sorting {0} children", children.size());
            // A null comparator sorts by the nodes' natural order, the compareTo that every
            // NavTreeNode provides.
            children.sort(null);
            this.nodeOrder = children;
        }        
    }
    
    protected int getIndexOfNode(CheckpointNode node) {
        enumerateChildren();
        return this.nodeOrder.indexOf(node);
    }
    
    // Checkpoint events are only relevant if they belong to this stage
    private boolean ignoreEvent(DatabaseEvent evt) {
        if (evt.getTable() == getEntity().getTable()) return false;

        // An event is kept if the old or the new checkpoint names this stage. For example, a
        // DELETE whose old checkpoint has this stage's id passes, while an INSERT for another
        // stage matches neither side and is ignored.
        RecordID oldParent = (evt.getOld() != null) ? ((AbstractCheckpoint) evt.getOld()).getStageId() : null;
        RecordID newParent = (evt.getNew() != null) ? ((AbstractCheckpoint) evt.getNew()).getStageId() : null;
        RecordID myParent = getEntity().getId();
        return !((myParent.equals(oldParent)) || (myParent.equals(newParent)));
    }
    
    private void onInsertChild(AbstractCheckpoint cpt) {
        CheckpointNode node = new CheckpointNode(this, cpt, this.eventRouter);
        getLogger().log(Level.FINEST, "Adding child node {0}:{1} for {2}", 
                new Object[]{node.getClass().getCanonicalName(), node, cpt});
        node.subscribe();
        this.nodes.put(cpt.getId(), node);
        // The cache is cleared before the index is read, so the event carries the new sorted
        // position: if C2 sorts between C1 and C3, it reports index 1.
        this.nodeOrder = null;
        this.eventRouter.notifyTreeNodesInserted(
                new TreeModelEvent(this, this.getNodePath(),
                new int[]{ getIndexOfNode(node) }, new Object[]{node}));
    }
    
    private void onUpdateChild(AbstractCheckpoint cpt) {
        CheckpointNode node = this.nodes.get(cpt.getId());
        int oldIndex = getIndexOfNode(node);
        // The node takes the new version first, so the order is rebuilt from it
        node.onUpdateEntity(cpt);
        this.nodeOrder = null;
        int newIndex = getIndexOfNode(node);
        if (newIndex != oldIndex) {
            this.eventRouter.notifyTreeNodesRemoved(new TreeModelEvent(this, this.getNodePath(),
                    new int[]{ oldIndex }, new Object[]{node}));
            this.eventRouter.notifyTreeNodesInserted(new TreeModelEvent(this, this.getNodePath(),
                    new int[]{ newIndex }, new Object[]{node}));
        }
    }
    
    private void onDeleteChild(AbstractCheckpoint cpt) {
        RecordID id = cpt.getId();
        CheckpointNode node = this.nodes.get(id);
        if (node != null) {
            getLogger().log(Level.FINEST, "Removing child node {0}:{1} for {2}", 
                    new Object[]{node.getClass().getCanonicalName(), node, cpt});
            // The index is read while the node is still in the order; after removal, indexOf would
            // return -1. Listeners hear of the removal once the node has left the model.
            int index = getIndexOfNode(node);
            node.unsubscribe();
            this.nodes.remove(id);
            this.nodeOrder = null;
            this.eventRouter.notifyTreeNodesRemoved(
                    new TreeModelEvent(this, this.getNodePath(),
                    new int[]{ index }, new Object[]{node}));
        }
    }
    
    protected void reloadChildNodes() throws DatabaseException {
        // The nodes already there go first, each with its own removal event
        for (CheckpointNode node : new ArrayList<>(this.nodes.values())) onDeleteChild(node.getEntity());
        // Each checkpoint goes through onInsertChild, so each one is subscribed and fires its own
        // insert event.
        for (AbstractCheckpoint c : getEntity().getCheckpoints()) onInsertChild(c);
    }
    
}
