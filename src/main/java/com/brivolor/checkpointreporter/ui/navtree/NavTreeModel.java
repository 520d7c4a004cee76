/*
 * Adapts the node tree to Swing's TreeModel so a JTree can show events, divisions, stages,
 * checkpoints and locations from a Database. Every structural query casts its argument to
 * NavTreeNode and asks for getChildren, where null marks a leaf. Listener registration goes
 * through one NavTreeEventRouter shared with every node.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class NavTreeModel implements TreeModel {
    private final NavTreeEventRouter eventRouter = new NavTreeEventRouter();
    private final RootNode root;

    public NavTreeModel(Database db) {
        // The constructor only subscribes the root to database changes; loading records into the
        // tree is left to reload.
        this.root = new RootNode(db, this.eventRouter);
        this.root.subscribe();
    }

    public void reload() throws DatabaseException {
        this.root.reload();
    }
    
    @Override
    public Object getRoot() {
        return this.root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        List<NavTreeNode> children = ((NavTreeNode)parent).getChildren();
        // A leaf returns null for any index; for a non-leaf, an index outside the list throws from
        // List.get.
        if (children == null) return null;
        return children.get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        List<NavTreeNode> children = ((NavTreeNode)parent).getChildren();
        if (children == null) return 0;
        return children.size();
    }

    @Override
    public boolean isLeaf(Object node) {
        // Only a null list makes a leaf; an empty list, such as a stage with no checkpoints, still
        // shows as an expandable node.
        return ((NavTreeNode)node).getChildren() == null;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // Not really needed - the JTree should notify from the changes in model
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        List<NavTreeNode> children = ((NavTreeNode)parent).getChildren();
        // Returns -1, the TreeModel answer for a child not found, for leaves as well.
        if (children == null) return -1;
        return children.indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        this.eventRouter.addTreeModelListener(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        this.eventRouter.removeTreeModelListener(l);
    }

    public NavTreeNode getNodeForEntity(BaseEntity entity) {
        return getNodeForEntity(entity, null);
    }
    
    /**
     * Each path entity is resolved by the node found for the one before it, starting at the root.
     * For example, a path of three entities makes three getChildForEntity calls and returns null
     * at the first that finds nothing. A non-null label then picks a child of the last node by its
     * label.
     */
    public NavTreeNode getNodeForEntity(BaseEntity entity, String label) {
        NavTreeNode node = (NavTreeNode)getRoot();
        BaseEntity[] path = entity.getPath();
        for (BaseEntity e : path) {
            node = node.getChildForEntity(e);
            if (node == null) {
                logger.log(Level.FINEST, "Node not found for {0}", e);
                return null;
            }
            logger.log(Level.FINEST, "Entity {0} node {1}:{2}", new Object[]{e, node.getClass().getCanonicalName(), node});
        }
        if ((node != null) && (label != null)) {
            logger.log(Level.FINEST, "Look up label {0} on {1}:{2}", 
                    new Object[]{label, node.getClass().getCanonicalName(), node});
            node = node.getChildByLabel(label);
        }
        if (node != null)
        logger.log(Level.FINEST, "Look up entity {0} label {1}: {2}:{3}", 
                new Object[]{entity, label, node.getClass().getCanonicalName(), node});
        else if (node == null) logger.log(Level.FINEST, "Look up entity {0} label {1}: not found", 
                new Object[]{entity, label});
        return node;
    }
    
    private static final Logger logger = 
            Logger.getLogger(NavTreeModel.class.getCanonicalName());

}
