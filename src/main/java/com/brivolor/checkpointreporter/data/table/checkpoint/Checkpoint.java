/*
 * Immutable checkpoint row held by the checkpoints entity manager. Instances come only from two
 * factories: one reads a complete insert change set, and the other overlays an update change set
 * on the previous entity, keeping any field the update does not mention. Editing goes through
 * update(), which wraps this object in a MutableCheckpoint. Deletion is forwarded to the entity
 * manager by record ID.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.time.ZonedDateTime;

class Checkpoint extends AbstractCheckpoint {
    @Override
    public RecordID getStageId() {
        return stage;
    }

    @Override
    public RecordID getLocationId() {
        return location;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public Integer getNumber() {
        return number;
    }

    @Override
    public Boolean isReported() {
        return reported;
    }

    @Override
    public ZonedDateTime getStartTime() {
        return startTime;
    }

    @Override
    public ZonedDateTime getFinishTime() {
        return finishTime;
    }

    @Override
    public AbstractMutableCheckpoint update() {
        // The cast holds because every Checkpoint is built by a factory that takes a
        // CheckpointsEntityManager.
        return new MutableCheckpoint((CheckpointsEntityManager)getEntityManager(), this);
    }

    @Override
    public void delete() throws DatabaseException {
        // Removal is by record ID through the entity manager; this object's fields play no part.
        getEntityManager().delete(getId());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("<Checkpoint ");
        sb.append(getId());
        sb.append(" Stage ID: ");
        sb.append(getStageId());
        sb.append(" Order: ");
        sb.append(getOrder());
        sb.append(" Number: ");
        sb.append(getNumber());

        ZonedDateTime ts = getStartTime();
        if (ts != null) {
            sb.append(" Start: ");
            sb.append(ts.toString());
        }

        ts = getFinishTime();
        if (ts != null) {
            sb.append(" Finish: ");
            sb.append(ts.toString());
        }

        sb.append(" Reported: ");
        sb.append(isReported() ? "Yes" : "No");
        sb.append(">");

        return sb.toString();
    }

    /**
     * Private, so every instance comes from a change set through one of the two factories.
     */
    private Checkpoint(CheckpointsEntityManager table, RecordID id, RecordID stage, RecordID location, int order, int number, boolean reported, ZonedDateTime startTime, ZonedDateTime finishTime) {
        super(table, id);

        this.stage = stage;
        this.location = location;
        this.order = order;
        this.number = number;
        this.reported = reported;
        this.startTime = startTime;
        this.finishTime = finishTime;
    }

    /**
     * An insert must carry stage, location, order, number and isReported. The two times are
     * optional and default to null when their field is absent.
     */
    public static Checkpoint fromInsertChangeSet(CheckpointsEntityManager table, ChangeSet cs) throws UnknownFieldException, FieldParseException {
        RecordID stage = cs.getRecordId("stage");
        RecordID location = cs.getRecordId("location");
        int order = cs.getInteger("order");
        int number = cs.getInteger("number");
        boolean reported = cs.getBoolean("isReported");
        ZonedDateTime startTime;
        ZonedDateTime finishTime;

        if (cs.hasField("startTime")) {
            startTime = cs.getDateTime("startTime");
        } else {
            startTime = null;
        }
        if (cs.hasField("finishTime")) {
            finishTime = cs.getDateTime("finishTime");
        } else {
            finishTime = null;
        }

        return new Checkpoint(
            table,
            cs.getTargetRecordId(),
            stage,
            location,
            order,
            number,
            reported,
            startTime,
            finishTime
        );
    }

    /**
     * Each field is taken from the change set when present and copied from old otherwise, so an
     * update carrying only "number" keeps every other value. The times are read with
     * getNullableDateTime, which lets an update clear a recorded time back to null.
     */
    public static Checkpoint fromUpdateChangeSet(CheckpointsEntityManager table, ChangeSet cs, AbstractCheckpoint old) throws UnknownFieldException, FieldParseException {
        RecordID stage;
        RecordID location;
        int order;
        int number;
        boolean reported;
        ZonedDateTime startTime;
        ZonedDateTime finishTime;

        if (cs.hasField("stage")) {
            stage = cs.getRecordId("stage");
        } else {
            stage = old.getStageId();
        }

        if (cs.hasField("location")) {
            location = cs.getRecordId("location");
        } else {
            location = old.getLocationId();
        }

        if (cs.hasField("order")) {
            order = cs.getInteger("order");
        } else {
            order = old.getOrder();
        }

        if (cs.hasField("number")) {
            number = cs.getInteger("number");
        } else {
            number = old.getNumber();
        }

        if (cs.hasField("isReported")) {
            reported = cs.getBoolean("isReported");
        } else {
            reported = old.isReported();
        }

        if (cs.hasField("startTime")) {
            startTime = cs.getNullableDateTime("startTime");
        } else {
            startTime = old.getStartTime();
        }

        if (cs.hasField("finishTime")) {
            finishTime = cs.getNullableDateTime("finishTime");
        } else {
            finishTime = old.getFinishTime();
        }

        return new Checkpoint(
            table,
            cs.getTargetRecordId(),
            stage,
            location,
            order,
            number,
            reported,
            startTime,
            finishTime
        );
    }

    /**
     * All fields are final: a stored checkpoint never changes in place, and each change produces a
     * new instance.
     */
    private final RecordID stage;
    private final RecordID location;
    private final int order;
    private final int number;
    private final boolean reported;
    private final ZonedDateTime startTime;
    private final ZonedDateTime finishTime;
}
