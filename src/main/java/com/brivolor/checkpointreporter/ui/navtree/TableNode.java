/*
 * Keeps a tree node's children in step with one database table: each record becomes an EntityNode
 * stored by RecordID in a TreeMap, and a sorted list of those nodes is built lazily whenever a
 * child list or index is needed. Table events reach onDatabaseEvent and go to onInsertChild,
 * onUpdateChild or onDeleteChild. Each of these changes the map, drops the sorted list so it is
 * rebuilt, and reports the change with its row index through the event router. reload unsubscribes
 * and discards every child, lets the subclass refill the map through reloadChildNodes, then
 * announces a structure change.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.event.TreeModelEvent;

/**
 * E is the entity type of the rows and T the table that yields them; subclasses supply
 * reloadChildNodes and makeChildNode.
 */
abstract class TableNode<E extends BaseEntity,T extends Table<E>> extends StaticNode
{
    private final T table;
    /**
     * Children keyed by record id; the TreeMap orders them by id, not display order, and id
     * lookups such as getChildForEntity go straight here.
     */
    private final Map<RecordID,EntityNode<E>> nodes;
    /**
     * Children in display order, or null when stale; every change to nodes sets this to null so
     * the next enumerateChildren call sorts again.
     */
    private ArrayList<EntityNode<E>> nodeOrder;
    
    public TableNode(NavTreeNode parent, T table, NavTreeEventRouter eventRouter)
    {
        super(parent, eventRouter);
        
        this.table = table;
        this.nodes = new TreeMap<>();
        this.nodeOrder = null;
    }
    
    public TableNode(T table, NavTreeEventRouter eventRouter) {
        super(eventRouter);
        
        this.table = table;
        this.nodes = new TreeMap<>();
        this.nodeOrder = null;
    }
    
    @Override
    public void reload() throws DatabaseException {
        getLogger().log(Level.FINEST, "Reload requested");
        
        // Children are unsubscribed before the map is cleared so the discarded nodes stop
        // receiving table events.
        for (EntityNode<E> n : getChildNodes()) {
            getLogger().log(Level.FINEST, "Unsubscribing [{0}] {1}", new Object[]{n.getNodePath(), n});
            n.unsubscribe();
        }
        
        getLogger().log(Level.FINEST, "Clearing child nodes");
        nodeOrder = null;
        nodes.clear();
        
        getLogger().log(Level.FINEST, "Reloading children nodes");
        reloadChildNodes();
        
        getLogger().log(Level.FINEST, "Notifying listeners");
        // A structure-changed event tells listeners that everything below this node may differ, so
        // no per-child indexes are sent.
        eventRouter.notifyTreeStructureChanged(new TreeModelEvent(this, getNodePath()));
    }
    
    public T getTable() {
        return table;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDatabaseEvent(DatabaseEvent evt) {
        // TODO: Create a filter interface that each leaf node implements that
        //   can be used to ignore table events.
        
        if (ignoreEvent(evt))
            return;
        
        // Any other record type reaches the default case and is ignored.
        switch (evt.getRecType()) {
            case "INSERT":
                getLogger().log(Level.FINEST, "Handling INSERT of {0}", evt.getNew());
                onInsertChild((E)evt.getNew());
                break;
            case "DELETE":
                getLogger().log(Level.FINEST, "Handling DELETE of {0}", evt.getOld());
                onDeleteChild((E)evt.getOld());
                break;
            case "UPDATE":
                // A record moved to or from this node's parent is added or removed here; one that
                // stays is moved to its sorted row
                boolean shown = getChildNodeById(evt.getOld().getId()) != null;
                // belongs asks ignoreEvent about a made-up INSERT of the new record, so whatever
                // test a subclass applies to inserts also decides membership for updates; a record
                // that is neither shown nor belongs takes no branch.
                boolean belongs = !ignoreEvent(DatabaseEvent.insert(table, evt.getNew()));
                if (shown && !belongs) {
                    onDeleteChild((E)evt.getOld());
                } else if (!shown && belongs) {
                    onInsertChild((E)evt.getNew());
                } else if (shown) {
                    onUpdateChild((E)evt.getNew());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void subscribe() {
        getLogger().log(Level.FINEST, "Subscribing to database events");
        // Registers this node with the table so onDatabaseEvent receives its changes; unsubscribe
        // removes it again.
        table.addDatabaseListener(this);
    }

    @Override
    public void unsubscribe() {
        getLogger().log(Level.FINEST, "Unsubscribing from database events");
        table.removeDatabaseListener(this);
    }
    
    @Override
    public List<NavTreeNode> getChildren() {
        enumerateChildren();
        // Returns a copy, so callers cannot reorder the cached list; enumerateChildren has made
        // sure nodeOrder is not null first.
        return new ArrayList<>(nodeOrder);
    }

    @Override
    public NavTreeNode getChildForEntity(BaseEntity entity) {
        // Looks up by id in the map without sorting; a record that is not a child gives null.
        return nodes.get(entity.getId());
    }
    
    protected abstract void reloadChildNodes() throws DatabaseException;
    
    protected abstract EntityNode<E> makeChildNode(E child);
    
    protected Collection<EntityNode<E>> getChildNodes() {
        return nodes.values();
    }
    
    protected EntityNode<E> getChildNodeById(RecordID id) {
        return nodes.get(id);
    }
    
    protected void enumerateChildren() {
        if (nodeOrder == null) {
            getLogger().log(Level.FINEST, "Enumerating children");
            final ArrayList<EntityNode<E>> children = new ArrayList<>(getChildNodes());
            getLogger().log(Level.FINEST, "Sorting {0} children", children.size());
            // Sort based on entity Comparison
            children.sort(null);
            // Cached until a later change sets nodeOrder to null; three children are sorted once
            // and later index lookups reuse the list.
            nodeOrder = children;
        }
    }

    protected int getIndexOfNode(EntityNode<E> node) {
        enumerateChildren();
        // indexOf compares with equals and gives -1 when the node is not in the list.
        return nodeOrder.indexOf(node);
    }
    
    protected boolean ignoreEvent(DatabaseEvent evt) {
        // Compares by reference, so only events from this exact table instance pass; a subclass
        // override can narrow this further.
        boolean ignore = (evt.getTable() != table);
        getLogger().log(Level.FINEST, "Ignore? Event: {0}, my table: {1} -- ignore {2}",
                new Object[] {evt, table.getName(), ignore});
        return ignore;
    }
    
    protected void onInsertChild(E child) {        
        EntityNode<E> node = makeChildNode(child);
        
        getLogger().log(Level.FINEST, "Adding child {0}", node);
        
        // Reload and subscribe first.
        try { node.reload(); } catch (DatabaseException ex) {
            getLogger().log(Level.SEVERE, "Failed to reload child "+node.toString(), ex);
        }
        node.subscribe();

        getLogger().log(Level.FINEST, "Inserting child {0}", node);
        
        // Add to map and clear ordered node cache
        nodes.put(child.getId(), node);
        // Clearing the cache before getIndexOfNode below makes the reported index come from a
        // fresh sort that includes the new node.
        nodeOrder = null;
        
        // Then notify of insertion
        getLogger().log(Level.FINEST, "Notifying of insertion {0}", node);
        eventRouter.notifyTreeNodesInserted(new TreeModelEvent(this, getNodePath(),
                new int[]{getIndexOfNode(node)}, new Object[]{node}));
    }
    
    protected void onUpdateChild(E child) {
        EntityNode<E> node = nodes.get(child.getId());
        // oldIndex comes from the cached order before the node sees the new entity.
        int oldIndex = getIndexOfNode(node);
        // The node takes the new version first, so the order is rebuilt from it
        node.onUpdateEntity(child);
        nodeOrder = null;
        int newIndex = getIndexOfNode(node);
        // Only a change of position is reported, as a removal at the old index followed by an
        // insertion at the new one; a node moving from row 0 to row 2 gives remove 0 then insert
        // 2, and an update that keeps its row sends nothing.
        if (newIndex != oldIndex) {
            getLogger().log(Level.FINEST, "Moving child {0} from {1} to {2}", new Object[]{node, oldIndex, newIndex});
            eventRouter.notifyTreeNodesRemoved(new TreeModelEvent(this, getNodePath(),
                    new int[]{oldIndex}, new Object[]{node}));
            eventRouter.notifyTreeNodesInserted(new TreeModelEvent(this, getNodePath(),
                    new int[]{newIndex}, new Object[]{node}));
        }
    }

    protected void onDeleteChild(E child) {
        EntityNode<E> node = nodes.get(child.getId());
        
        if (node != null) {
            // Read the index first, then notify of removal once the node has left the model.
            int index = getIndexOfNode(node);
            getLogger().log(Level.FINEST, "Unsubscribing child {0}", node);
            // Unsubscribing stops the removed node from reacting to later table events.
            node.unsubscribe();
            nodes.remove(child.getId());
            nodeOrder = null;

            getLogger().log(Level.FINEST, "Notifying of child removal: {0}", node);
            eventRouter.notifyTreeNodesRemoved(new TreeModelEvent(this, getNodePath(),
                    new int[]{index}, new Object[]{node}));
        }
    }
    
    @Override
    protected String getLoggerName() {
        // The logger is named after the table, so each table node logs under its own name.
        return getTable().getName();
    }
}
