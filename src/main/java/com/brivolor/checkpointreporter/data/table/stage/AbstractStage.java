/*
 * Base for stage records: a stage belongs to a division, has an order and a name, and reaches its
 * checkpoints through the database. Subclasses supply the field values, editing through update,
 * and deletion.
 */
package com.brivolor.checkpointreporter.data.table.stage;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.SortKey;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractMutableCheckpoint;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivisionChild;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.util.Collection;

public abstract class AbstractStage extends AbstractDivisionChild<AbstractStage> {
    public AbstractStage(TableEntityManager<AbstractStage> table, RecordID id) {
        super(table, id);
    }

    abstract public String getName();
    abstract public Integer getOrder();

    /**
     * Asks this stage's entity manager for the child ids linked under "checkpoints", loads those
     * ids from the checkpoints table and returns the loaded entities.
     */
    public Collection<AbstractCheckpoint> getCheckpoints() throws DatabaseException {
        return getDatabase().getCheckpointsTable().getEntitiesById(
                getEntityManager().getChildIDsOf(getId(), "checkpoints")).values();
    }

    public AbstractMutableCheckpoint addCheckpoint() {
        // The new checkpoint already points at this stage, so the caller does not need to set its
        // stage.
        return getDatabase().getCheckpointsTable().createCheckpoint().setStage(this);
    }

    @Override
    public SortKey[] getSortKeys() {
        // Key parts in order: class name, division id, order, name, and the id last.
        return SortKey.makeTuple(new Object[]{getClass().getCanonicalName(), getDivisionId(),
                getOrder(), getName(), getId()});
    }

    abstract public AbstractMutableStage update();

    abstract public void delete() throws DatabaseException;
}
