/*
 * Holds pending edits over a stage, with a separate changed flag and value for each field. Getters
 * return the pending value when its flag is set and otherwise fall back to the original. Commit
 * turns the flagged fields into a single insert or update change set. A new stage has nothing to
 * fall back on, so every setter marks its field as changed and any field not yet set reads as
 * null.
 */
package com.brivolor.checkpointreporter.data.table.stage;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSetBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

class MutableStage extends AbstractMutableStage {
    /**
     * Null when this edit creates a stage; commit uses this to choose an insert over an update.
     */
    private final AbstractStage existing;

    private boolean orderChanged;
    private Integer order;

    private boolean nameChanged;
    private String name;

    private boolean divisionChanged;
    private RecordID division;

    public MutableStage(StagesEntityManager table, AbstractStage existing) {
        super(table, existing.getId());
        this.existing = existing;
        orderChanged = false;
        order = null;
    }

    public MutableStage(StagesEntityManager table) {
        super(table, null);
        existing = null;

        orderChanged = false;
        order = null;
    }

    @Override
    public String getLabel() {
        if (isNew()) {
            return "New Stage";
        }
        else {
            return getOriginal().toString();
        }
    }

    @Override
    public AbstractStage getOriginal() {
        return existing;
    }

    @Override
    public boolean isOrderChanged() {
        return orderChanged;
    }

    @Override
    public Integer getOrder() {
        if (isOrderChanged()) {
            return order;
        }
        else if (isNew()) {
            return null;
        }
        else {
            return getOriginal().getOrder();
        }
    }

    @Override
    public MutableStage setOrder(int order) {
        this.order = order;
        // Marked as changed only when the value differs from the original; for example, with an
        // original order of 3, setOrder(3) leaves the flag false and commit skips the field.
        orderChanged = isNew() || (getOriginal().getOrder() != order);
        return this;
    }

    @Override
    public MutableStage resetOrder() {
        // Clears the pending value so that getOrder falls back to the original again.
        order = null;
        orderChanged = false;
        return this;
    }

    @Override
    public boolean isNameChanged() {
        return nameChanged;
    }

    @Override
    public String getName() {
        if (isNameChanged()) {
            return name;
        }
        else if (isNew()) {
            return null;
        }
        else {
            return getOriginal().getName();
        }
    }

    @Override
    public MutableStage setName(String name) {
        this.name = name;
        // Compared with equals, so setting the same name as the original leaves nothing to write.
        nameChanged = isNew() || (!name.equals(getOriginal().getName()));
        return this;
    }

    @Override
    public MutableStage resetName() {
        name = null;
        nameChanged = false;
        return this;
    }

    @Override
    public boolean isDivisionChanged() {
        return divisionChanged;
    }

    @Override
    public RecordID getDivisionId() {
        if (isDivisionChanged()) {
            return division;
        }
        else if (isNew()) {
            return null;
        }
        else {
            return getOriginal().getDivisionId();
        }
    }

    @Override
    public MutableStage setDivision(RecordID division) {
        this.division = division;
        // Same rule as setOrder: a division id equal to the original's is not recorded as a
        // change.
        this.divisionChanged = isNew() || !division.equals(getOriginal().getDivisionId());
        return this;
    }

    @Override
    public MutableStage resetDivision() {
        this.division = null;
        this.divisionChanged = false;
        return this;
    }

    @Override
    public AbstractStage commit() throws DatabaseException {
        boolean changed = false;
        ChangeSetBuilder csb;

        // An existing stage updates its own id; otherwise a fresh insert is begun.
        if (existing != null) {
            csb = getEntityManager().beginUpdate(getId());
        }
        else {
            csb = getEntityManager().beginInsert();
        }

        if (isDivisionChanged()) {
            csb.set("division", getDivisionId());
            changed = true;
        }
        if (isOrderChanged()) {
            csb.set("order", getOrder());
            changed = true;
        }
        if (isNameChanged()) {
            csb.set("name", getName());
            changed = true;
        }

        // When nothing is flagged, the original is returned untouched, or null for a stage being
        // created.
        if (!changed) {
            // CSB never committed, don't need to rollback.
            return existing;
        }

        // The value returned by committing the change set is used to look up the stored stage
        // again, so callers get the new immutable snapshot instead of this edit.
        return ((StagesEntityManager) getEntityManager()).getEntityById(csb.commit());
    }
}
