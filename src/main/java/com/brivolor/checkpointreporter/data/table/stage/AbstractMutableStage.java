/*
 * Defines the editable form of a stage: division, order and name each have a changed-flag query, a
 * setter and a reset, and commit writes the pending edits and returns the resulting stage. While
 * an edit is open, deletion is refused and update returns the same object.
 */
package com.brivolor.checkpointreporter.data.table.stage;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

public abstract class AbstractMutableStage extends AbstractStage {
    public AbstractMutableStage(TableEntityManager<AbstractStage> table, RecordID id) {
        super(table, id);
    }

    abstract public AbstractStage getOriginal();

    abstract public boolean isDivisionChanged();
    /**
     * Passes only the division's id on to the id-based setter.
     */
    public AbstractMutableStage setDivision(AbstractDivision division) {
        return setDivision(division.getId());
    }
    abstract public AbstractMutableStage setDivision(RecordID divisionId);
    abstract public AbstractMutableStage resetDivision();

    abstract public boolean isOrderChanged();
    abstract public AbstractMutableStage setOrder(int order);
    abstract public AbstractMutableStage resetOrder();

    abstract public boolean isNameChanged();
    abstract public AbstractMutableStage setName(String name);
    abstract public AbstractMutableStage resetName();

    @Override
    public AbstractMutableStage update() {
        return this;
    }

    @Override
    public void delete() throws DatabaseException {
        throw new DatabaseException("Entity mutation in progress");
    }

    abstract public AbstractStage commit() throws DatabaseException;
}
