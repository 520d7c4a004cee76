/*
 * Top of the navigation tree: it lists every event in the database's event table and has no parent
 * or entity of its own.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.EventTable;

class RootNode extends TableNode<AbstractEvent, EventTable> {
    public static String NODE_LABEL = "Events";

    public RootNode(Database db, NavTreeEventRouter eventRouter) {
        super(db.getEventTable(), eventRouter);
    }

    @Override
    public BaseEntity getRelatedEntity() {
        return null; // Root node isn't for an event
    }

    @Override
    public String toString() {
        return NODE_LABEL;
    }

    @Override
    protected EntityNode<AbstractEvent> makeChildNode(AbstractEvent child) {
        return new EventNode(this, child, eventRouter);    
    }

    @Override
    protected void reloadChildNodes() {
        // Walks the whole event table without filtering, inserting each event through the
        // inherited onInsertChild.
        this.getTable().forEach((e) -> {
            onInsertChild(e);
        });
    }

}
