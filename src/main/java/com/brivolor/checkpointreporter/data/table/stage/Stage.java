/*
 * Immutable snapshot of one stored stage, built only by its factory methods from a change set. An
 * insert reads all three fields, while an update merges the fields that the change set carries
 * over the previous snapshot. Editing goes through update, which wraps this snapshot in a
 * MutableStage, and delete removes the record through the entity manager.
 */
package com.brivolor.checkpointreporter.data.table.stage;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

class Stage extends AbstractStage {
    private final RecordID division;
    private final int order;
    private final String name;

    public static Stage fromInsertChangeSet(StagesEntityManager table, ChangeSet cs)
            throws UnknownFieldException, FieldParseException {
        RecordID division = cs.getRecordId("division");
        int order = cs.getInteger("order");
        String name = cs.getString("name");

        return new Stage(table, cs.getTargetRecordId(), division, name, order);
    }

    public static Stage fromUpdateChangeSet(StagesEntityManager table, ChangeSet cs, AbstractStage old)
            throws UnknownFieldException, FieldParseException {
        RecordID division;
        int order;
        String name;

        // Fields missing from the change set keep their old values; for example, a change set with
        // only "name" keeps the old division and order.
        if (cs.hasField("division")) {
            division = cs.getRecordId("division");
        }
        else {
            division = old.getDivisionId();
        }
        if (cs.hasField("order")) {
            order = cs.getInteger("order");
        }
        else {
            // Unboxed into an int here, so the old stage must have a non-null order.
            order = old.getOrder();
        }
        if (cs.hasField("name")) {
            name = cs.getString("name");
        }
        else {
            name = old.getName();
        }

        return new Stage(table, cs.getTargetRecordId(), division, name, order);
    }

    @Override
    public String getLabel() {
        // For example, order 2 and name "Summit" give "2. Summit".
        return getOrder() + ". " + getName();
    }

    public RecordID getDivisionId() {
        return division;
    }

    public Integer getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public AbstractMutableStage update() {
        // Starts an edit backed by this snapshot; nothing is written until commit.
        return new MutableStage((StagesEntityManager) getEntityManager(), this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Stage ");
        sb.append(getId());
        sb.append(" Division ID: ");
        sb.append(getDivisionId());
        sb.append(" Order: ");
        sb.append(getOrder());
        sb.append(" Name: ");
        sb.append(getName());
        sb.append(">");

        return sb.toString();
    }

    @Override
    public void delete() throws DatabaseException {
        // Removes the record by id through the entity manager; the fields of this object are final
        // and stay as they were.
        getEntityManager().delete(getId());
    }

    private Stage(StagesEntityManager table, RecordID id, RecordID division, String name, int order) {
        super(table, id);
        this.division = division;
        this.order = order;
        this.name = name;
    }
}
