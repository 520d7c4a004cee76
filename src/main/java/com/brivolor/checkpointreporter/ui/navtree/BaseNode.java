/*
 * Provides the parent link, event router and logging shared by navigation tree nodes, plus path
 * building and child lookup by label on top of each node's own getChildren. The logger is created
 * on first use and named from the class and getLoggerName, which subclasses override.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * abstract NavTreeNode implementation holding the parent node and event router
 */
abstract class BaseNode implements NavTreeNode {

    /**
     * Null for a root node built with the router-only constructor; getNodePath stops climbing
     * there.
     */
    private final NavTreeNode parent;
    protected final NavTreeEventRouter eventRouter;

    private Logger logger;

    public BaseNode(NavTreeEventRouter eventRouter) {
        this.eventRouter = eventRouter;
        parent = null;
        logger = null;
    }

    public BaseNode(NavTreeNode parent, NavTreeEventRouter eventRouter) {
        this.eventRouter = eventRouter;
        this.parent = parent;
        logger = null;
    }

    @Override
    public NavTreeNode getParentNode() {
        return parent;
    }

    @Override
    public NavTreeNode[] getNodePath() {
        LinkedList<NavTreeNode> pathLst = new LinkedList<>();
        pathLst.add(this);
        // Each ancestor is inserted at the front, so the array runs from the root down to this
        // node: a node with parent P and root G gives [G, P, this].
        for(NavTreeNode p = getParentNode(); p != null; p = p.getParentNode()){
            pathLst.add(0, p);
        }
        NavTreeNode[] pathArr = new NavTreeNode[pathLst.size()];
        pathLst.toArray(pathArr);
        return pathArr;
    }

    @Override
    public NavTreeNode getChildByLabel(String label) {
        List<NavTreeNode> children = getChildren();
        if(children != null) {
            for(NavTreeNode child : children) {
                // Children are matched on toString; if no child matches, or the node has no
                // children, the node itself is returned rather than null.
                if(child.toString().equals(label)) return child;
            }
        }
        return this;
    }

    protected String getLoggerName() {
        return this.toString();
    }

    protected Logger getLogger(){
        // The name is fixed when the logger is first built, so a later label change does not
        // rename it.
        if(logger == null) logger = Logger.getLogger(getClass().getCanonicalName() + '.' + getLoggerName());
        return logger;
    }
}
