/*
 * Leaf tree node for one competitor under a division's Competitors node, labelled with
 * getLabel(false) and with null children, so a lookup by label returns the node itself.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;

import java.util.List;

class CompetitorNode extends EntityNode<AbstractCompetitor>{

    public CompetitorNode(CompetitorsNode parent, AbstractCompetitor entity, NavTreeEventRouter eventRouter) {
        super(parent, entity, eventRouter);
    }

    @Override
    public String toString() {
        return getEntity().getLabel(false);
    }

    @Override
    public List<NavTreeNode> getChildren() {
        return null;
    }
}
