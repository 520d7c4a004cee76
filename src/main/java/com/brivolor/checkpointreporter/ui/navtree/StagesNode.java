/*
 * Lists the stages of one division under its DivisionNode, backed by the database's stages table,
 * in the same way LocationsNode does for an event.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.data.table.stage.StagesTable;

class StagesNode extends ChildTableNode<AbstractStage, DivisionNode, StagesTable> {
    public static final String NODE_LABEL = "Stages";

    public StagesNode(DivisionNode parent, NavTreeEventRouter eventRouter) {
        // Reaches the stages table through the parent division's database, so the division entity
        // must already be set.
        super(parent, parent.getEntity().getDatabase().getStagesTable(), eventRouter);
    }

    @Override
    public String toString() {
        return NODE_LABEL;
    }

    @Override
    protected EntityNode<AbstractStage> makeChildNode(AbstractStage child) {
        return new StageNode(this, child, this.eventRouter);    
    }
    
    @Override
    protected RecordID getEntityParent(AbstractStage entity) {
        // The division id stored on a stage links that stage record to the division that owns it.
        return entity.getDivisionId();
    }

    @Override
    protected void reloadChildNodes() throws DatabaseException {
        // Fills from the parent division's own stage list rather than by scanning the table.
        for (AbstractStage s : getParent().getEntity().getStages()) onInsertChild(s);
    }
}
