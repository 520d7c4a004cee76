/*
 * The contract that every navigation tree node meets for NavTreeModel. The model answers all JTree
 * queries through getChildren and chains getChildForEntity down an entity's path. Because each
 * node also listens to the database, a node is subscribed while it is in the tree and unsubscribed
 * when it is dropped.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.util.List;

/**
 * TreeNode interface to return from {@link NavTreeModel}.
 * 
 * Extends the {@link DatabaseEventListener} interface to listen for changes to
 * the database and {@link Comparable} so nodes can sort themselves.
 */
public interface NavTreeNode extends DatabaseEventListener, Comparable<NavTreeNode> {
    
    /**
     * Get this node's parent or null if it has no parent (only the root node).
     * @return This node's parent
     */
    NavTreeNode getParentNode();
    
    /**
     * Get this node's path as an array of NavTreeNode objects.
     * @return This node's path
     */
    NavTreeNode[] getNodePath();
    
    /**
     * Get the entity for this node or null if not applicable
     * @return the entity object
     */
    BaseEntity getRelatedEntity();
    
    /**
     * Return the child {@link NavTreeNode} for the given {@link BaseEntity}.
     * @param e The entity to look up
     * @return The child node or null
     */
    NavTreeNode getChildForEntity(BaseEntity e);
    
    /**
     * Return the child by label.
     * 
     * This may be used instead of the entity if there isn't necessarily one
     * associated with the node.
     * @param label The label to look up
     * @return The child node or null
     */
    abstract NavTreeNode getChildByLabel(String label);

    /**
     * Starts this node's database listening; EventNode passes the call to its list nodes, and
     * StageNode subscribes each checkpoint node before storing it.
     */
    abstract void subscribe();

    /**
     * Counterpart of subscribe; StageNode calls it on a checkpoint node just before removing that
     * node from its map.
     */
    abstract void unsubscribe();
    
    /**
     * Reload this node and its children from the database.
     */
    void reload() throws DatabaseException;
    
    /**
     * Get the label to show for this node.
     * @return The node's label
     */
    @Override
    String toString();
    
    /**
     * Get the children of this node or null if there are no children.
     * @return This node's children
     */
    List<NavTreeNode> getChildren();
}
