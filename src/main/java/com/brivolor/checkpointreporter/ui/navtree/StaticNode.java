/*
 * Base for nodes with no database entity, ordered among their siblings by label text.
 */
package com.brivolor.checkpointreporter.ui.navtree;

/**
 * A node not corresponding to a database entity
 */
abstract class StaticNode extends BaseNode {

    public StaticNode(NavTreeNode parent, NavTreeEventRouter eventRouter) {
        super(parent, eventRouter);
    }
    
    public StaticNode(NavTreeEventRouter eventRouter) {
        super(eventRouter);
    }
        
    @Override
    public int compareTo(NavTreeNode o) {
        // A null sorts first; labels compare case-sensitively, so "Locations" comes before
        // "Stages".
        if (o == null) return 1;
        return this.toString().compareTo(o.toString());
    }

}
