/*
 * Fixed Competitors node under a division, listing that division's competitors. It takes its rows
 * from the competitors table of the division's database, treats a competitor's division id as its
 * parent id when filtering events, and builds a CompetitorNode for each competitor.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

class CompetitorsNode extends ChildTableNode<AbstractCompetitor,DivisionNode,CompetitorsTable> {

    public static final String NODE_LABEL = "Competitors";

    public CompetitorsNode(DivisionNode parent, NavTreeEventRouter eventRouter) {
        super(parent, parent.getEntity().getDatabase().getCompetitorsTable(), eventRouter);
    }

    @Override
    public String toString() {
        return NODE_LABEL;
    }

    @Override
    protected EntityNode<AbstractCompetitor> makeChildNode(AbstractCompetitor child) {
        return new CompetitorNode(this, child, eventRouter);
    }

    @Override
    protected RecordID getEntityParent(AbstractCompetitor entity) {
        return entity.getDivisionId();
    }

    @Override
    protected void reloadChildNodes() throws DatabaseException {
        // Each competitor the division returns is passed to onInsertChild; a DatabaseException
        // from the lookup propagates to the caller.
        for(AbstractCompetitor c : getParent().getEntity().getCompetitors()) onInsertChild(c);
    }
}
