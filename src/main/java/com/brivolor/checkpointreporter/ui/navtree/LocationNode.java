/*
 * Leaf node for a single location; returning null from getChildren is what NavTreeModel reads as a
 * leaf.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;

import java.util.List;

class LocationNode extends EntityNode<AbstractLocation> {
    public LocationNode(LocationsNode parent, AbstractLocation entity, NavTreeEventRouter eventRouter) {
        super(parent, entity, eventRouter);
    }

    @Override
    public List<NavTreeNode> getChildren() {
        return null; // Leaf node
    }
}
