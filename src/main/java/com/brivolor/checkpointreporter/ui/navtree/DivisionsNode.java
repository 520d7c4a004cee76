/*
 * Fixed Divisions node under an event, listing that event's divisions from the divisions table of
 * the event's database. A division's event id is its parent id when filtering events, and each row
 * becomes a DivisionNode, which builds its own Competitors and Stages nodes.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

class DivisionsNode extends ChildTableNode<AbstractDivision,EventNode,DivisionsTable> {

    public static final String NODE_LABEL = "Divisions";

    public DivisionsNode(EventNode parent, NavTreeEventRouter eventRouter) {
        super(parent, parent.getEntity().getDatabase().getDivisionsTable(), eventRouter);
    }

    @Override
    public String toString() {
        return NODE_LABEL;
    }

    @Override
    protected EntityNode<AbstractDivision> makeChildNode(AbstractDivision child) {
        return new DivisionNode(this, child, eventRouter);
    }

    @Override
    protected RecordID getEntityParent(AbstractDivision entity) {
        return entity.getEventId();
    }

    @Override
    protected void reloadChildNodes() throws DatabaseException {
        // Rows come from the event entity's own division list; a DatabaseException propagates to
        // the caller.
        for(AbstractDivision d : getParent().getEntity().getDivisions()) onInsertChild(d);
    }
}
