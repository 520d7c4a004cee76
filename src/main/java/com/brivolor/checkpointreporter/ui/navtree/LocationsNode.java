/*
 * Lists the locations of one event as a child of its EventNode, backed by the database's locations
 * table.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;

class LocationsNode extends ChildTableNode<AbstractLocation, EventNode, LocationsTable> {
    public static final String NODE_LABEL = "Locations";

    public LocationsNode(EventNode parent, NavTreeEventRouter eventRouter) {
        // Reaches the locations table through the parent event's database, so the parent's entity
        // must already be set.
        super(parent, parent.getEntity().getDatabase().getLocationsTable(), eventRouter);
    }

    @Override
    public String toString() {
        return NODE_LABEL;
    }

    @Override
    protected EntityNode<AbstractLocation> makeChildNode(AbstractLocation child) {
        return new LocationNode(this, child, eventRouter);    
    }

    @Override
    protected RecordID getEntityParent(AbstractLocation entity) {
        return entity.getEventId();
    }

    @Override
    protected void reloadChildNodes() throws DatabaseException {
        // Fills from the parent event's own location list, passing each location to the inherited
        // onInsertChild.
        for (AbstractLocation l : getParent().getEntity().getLocations()) onInsertChild(l);
    }
}
