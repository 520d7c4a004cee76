/*
 * Represents one event in the navigation tree with two fixed child nodes, one listing its
 * divisions and one its locations. Both are built once in the constructor and kept for the node's
 * life. Subscribe, unsubscribe and reload are passed straight down to those two children.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

class EventNode extends EntityNode<AbstractEvent> {
    private final DivisionsNode divNode;
    private final LocationsNode locNode;

    /**
     * super runs first, so getEntity() already returns evt when the child constructors read tables
     * from the event's database.
     */
    public EventNode(RootNode parent, AbstractEvent evt, NavTreeEventRouter eventRouter) {
        super(parent, evt, eventRouter);
        this.divNode = new DivisionsNode(this, eventRouter);
        this.locNode = new LocationsNode(this, eventRouter);
    }

    @Override
    public void subscribe() {
        super.subscribe();
        this.divNode.subscribe();
        this.locNode.subscribe();
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        this.divNode.unsubscribe();
        this.locNode.unsubscribe();
    }

    @Override
    public List<NavTreeNode> getChildren() {
        // Builds a fresh list on every call, always with divisions before locations; it is never
        // null, so an event never shows as a leaf.
        List<NavTreeNode> nodes = new ArrayList<>();
        nodes.add(this.divNode);
        nodes.add(this.locNode);
        return nodes;
    }

    @Override
    public void reload() throws DatabaseException {
        this.divNode.reload();
        this.locNode.reload();
    }

    @Override
    public NavTreeNode getChildForEntity(BaseEntity entity) {
        getLogger().log(Level.FINEST, "Look up node for {0}", entity);
        // A division or location is handed to the matching list node, so an entity path can go
        // from event to division without naming the list node between them.
        if (entity instanceof AbstractDivision) {
            getLogger().finest("Entity is a division");
            return this.divNode.getChildForEntity(entity);
        } else if (entity instanceof AbstractLocation) {
            getLogger().finest("Entity is a location");
            return this.locNode.getChildForEntity(entity);
        }
        getLogger().finest("Entity is not a division or location");
        return super.getChildForEntity(entity); 
    }
}
