/*
 * Leaf tree node for one checkpoint under a stage, labelled with getLabel(false) and reporting
 * null children, which BaseNode.getChildByLabel treats as having none.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;

import java.util.List;

class CheckpointNode extends EntityNode<AbstractCheckpoint> {

    public CheckpointNode(StageNode parent, AbstractCheckpoint entity, NavTreeEventRouter eventRouter) {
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
