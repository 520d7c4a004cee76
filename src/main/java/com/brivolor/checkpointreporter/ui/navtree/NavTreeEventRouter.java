/*
 * Sends tree model events to every registered Swing TreeModelListener, so nodes can raise
 * notifications without holding the listeners themselves. One router is shared by a NavTreeModel
 * and all of its nodes. Each public notify method tags the event with a type constant, and the
 * private dispatcher maps that tag back to the matching listener callback.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.util.WeakLinkedList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

class NavTreeEventRouter {
    /**
     * These strings only select a callback inside notifyTreeModelListeners and are never passed to
     * listeners.
     */
    public static final String MODEL_EVT_NODE_INSERTED = "NODE_INSERTED";
    public static final String MODEL_EVT_NODE_CHANGED = "NODE_CHANGED";
    public static final String MODEL_EVT_NODE_REMOVED = "NODE_REMOVED";
    public static final String MODEL_EVT_STRUCTURE_CHANGED = "STRUCTURE_CHANGED";

    private final WeakLinkedList<TreeModelListener> listeners = new WeakLinkedList<>();

    public NavTreeEventRouter() {}

    public void addTreeModelListener(TreeModelListener l) {
        this.listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        this.listeners.remove(l);
    }

    public void notifyTreeNodesInserted(TreeModelEvent evt) {
        notifyTreeModelListeners(MODEL_EVT_NODE_INSERTED, evt);
    }

    public void notifyTreeNodesChanged(TreeModelEvent evt) {
        notifyTreeModelListeners(MODEL_EVT_NODE_CHANGED, evt);
    }

    public void notifyTreeNodesRemoved(TreeModelEvent evt) {
        notifyTreeModelListeners(MODEL_EVT_NODE_REMOVED, evt);
    }

    public void notifyTreeStructureChanged(TreeModelEvent evt) {
        notifyTreeModelListeners(MODEL_EVT_STRUCTURE_CHANGED, evt);
    }

    private void notifyTreeModelListeners(final String type, TreeModelEvent evt) {
        // Every listener gets the same event object; the switch picks the callback, and a type
        // matching none of the constants calls nothing.
        this.listeners.forEach((TreeModelListener l) -> {
            switch (type) {
                case MODEL_EVT_NODE_INSERTED -> l.treeNodesInserted(evt);
                case MODEL_EVT_NODE_CHANGED -> l.treeNodesChanged(evt);
                case MODEL_EVT_NODE_REMOVED -> l.treeNodesRemoved(evt);
                case MODEL_EVT_STRUCTURE_CHANGED -> l.treeStructureChanged(evt);
            }
        });

    }
}
