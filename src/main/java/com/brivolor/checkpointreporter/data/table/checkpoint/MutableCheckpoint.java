/*
 * Stages field changes to a checkpoint row as value and changed-flag pairs, then writes only the
 * flagged fields in one change set. Each getter gives the staged value when its flag is set, null
 * for a new row with nothing staged, and the original entity's value otherwise. Setters compare
 * against the original, so setting a field to its current value stages nothing. Reset methods drop
 * a staged change, and the clear methods stage an explicit null for the two time fields. commit()
 * opens an update for an existing row or an insert for a new one, copies the flagged fields into
 * it, and re-reads the stored row.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSetBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZonedDateTime;

/**
 * Acts as a change-set builder for modifying {@link AbstractCheckpoint} entities, either when scheduling an insertion
 * (null original entity) or modifying an existing {@link AbstractCheckpoint}.
 */
class MutableCheckpoint
            extends AbstractMutableCheckpoint {
    
    /**
     * The entity being changed, or null when building an insertion; getOriginal returns it, and
     * commit uses its nullness to choose between update and insert.
     */
    private final AbstractCheckpoint existing;
    
    /**
     * Each value field is read only while its flag is set, so a null value with a clear flag means
     * "no change", while a null time with a set flag means "write null".
     */
    private Integer order;
    private boolean orderChanged;
    
    private Integer number;
    private boolean numberChanged;
    
    private RecordID location;
    private boolean locationChanged;
    
    private RecordID stage;
    private boolean stageChanged;
    
    private Boolean reported;
    private boolean reportedChanged;
    
    private ZonedDateTime startTime;
    private boolean startTimeChanged;
    
    private ZonedDateTime finishTime;
    private boolean finishTimeChanged;
    
    /**
     * Creates a {@link MutableCheckpoint} pointing to a row in the table with an existing checkpoint.
     *
     * @param table    The underlying database table.
     * @param existing The existing checkpoint that we're updating.
     */
    public MutableCheckpoint(final CheckpointsEntityManager table, final AbstractCheckpoint existing) {
        super(table, existing.getId());
        this.existing = existing;
        // Only order and number are nulled here; the other value fields default to null and every
        // flag defaults to false.
        this.order = null;
        this.number = null;
    }
    
    /**
     * Creates a {@link MutableCheckpoint} representing a new database entity to be created by {@link #commit()}.
     *
     * @param table The underlying database table.
     */
    public MutableCheckpoint(final CheckpointsEntityManager table) {
        super(table, null);
        this.existing = null;
        this.order = null;
        this.number = null;
    }
    
    /**
     * Resolution order: a staged change first, then null for an insertion with no order set,
     * otherwise the original's order.
     */
    @Override
    public Integer getOrder() {
        if (this.isOrderChanged()) {
            return this.order;
        }
        else if (this.isNew()) {
            return null;
        }
        else {
            return this.getOriginal().getOrder();
        }
    }
    
    @Override
    public MutableCheckpoint setOrder(final int order) {
        this.order = order;
        // The flag is raised only when the value differs from the original: with an original order
        // of 3, setOrder(3) leaves the flag false and commit writes no order, even if an earlier
        // setOrder(5) had raised it.
        this.orderChanged = (this.isNew() || this.getOriginal().getOrder() != order);
        return this;
    }
    
    @Override
    public MutableCheckpoint resetOrder() {
        // Dropping the staged change makes getOrder fall back to the original's value again.
        this.order = null;
        this.orderChanged = false;
        return this;
    }
    
    @Override
    public Boolean isReported() {
        if (this.isIsReportedChanged()) {
            return this.reported;
        }
        else if (this.isNew()) {
            return null;
        }
        else {
            return this.getOriginal().isReported();
        }
    }
    
    @Override
    public MutableCheckpoint setIsReported(final boolean reported) {
        this.reported = reported;
        // Same rule as setOrder: for an existing row, setting the reported state it already has
        // stages nothing.
        this.reportedChanged = (this.isNew() || this.getOriginal().isReported() != reported);
        return this;
    }
    
    @Override
    public MutableCheckpoint resetIsReported() {
        this.reported = null;
        this.reportedChanged = false;
        return this;
    }
    
    @Override
    public Integer getNumber() {
        if (this.isNumberChanged()) {
            return this.number;
        }
        else if (this.isNew()) {
            return null;
        }
        else {
            return this.getOriginal().getNumber();
        }
    }
    
    @Override
    public MutableCheckpoint setNumber(final int number) {
        this.number = number;
        this.numberChanged = (this.isNew() || this.getOriginal().getNumber() != number);
        return this;
    }
    
    @Override
    public MutableCheckpoint resetNumber() {
        this.number = null;
        this.numberChanged = false;
        return this;
    }
    
    @Override
    public RecordID getStageId() {
        if (this.isStageChanged()) {
            return this.stage;
        }
        else if (this.isNew()) {
            return null;
        }
        else {
            return this.getOriginal().getStageId();
        }
    }
    
    @Override
    public MutableCheckpoint setStage(final RecordID stage) {
        this.stage = stage;
        // The argument has equals called on it, so it must be non-null; an equal but distinct
        // RecordID counts as unchanged.
        this.stageChanged = (this.isNew() || !stage.equals(this.getOriginal().getStageId()));
        return this;
    }
    
    @Override
    public MutableCheckpoint resetStage() {
        this.stage = null;
        this.stageChanged = false;
        return this;
    }
    
    @Override
    public RecordID getLocationId() {
        if (this.isLocationChanged()) {
            return this.location;
        }
        else if (this.isNew()) {
            return null;
        }
        else {
            return this.getOriginal().getLocationId();
        }
    }
    
    @Override
    public MutableCheckpoint setLocation(final RecordID location) {
        this.location = location;
        this.locationChanged = (this.isNew() || !location.equals(this.getOriginal().getLocationId()));
        return this;
    }
    
    @Override
    public MutableCheckpoint resetLocation() {
        this.location = null;
        this.locationChanged = false;
        return this;
    }
    
    @Override
    public ZonedDateTime getStartTime() {
        if (this.isStartTimeChanged()) {
            return this.startTime;
        }
        else if (this.isNew()) {
            return null;
        }
        else {
            return this.getOriginal().getStartTime();
        }
    }
    
    @Override
    public MutableCheckpoint setStartTime(final ZonedDateTime startTime) {
        this.startTime = startTime;
        // ZonedDateTime.equals compares both the instant and the zone, so the same instant given
        // in a different zone is staged as a change.
        this.startTimeChanged = (this.isNew() || !startTime.equals(this.getOriginal().getStartTime()));
        return this;
    }
    
    @Override
    public MutableCheckpoint clearStartTime() {
        this.startTime = null;
        // Clearing an existing row whose start time is already null stages nothing; for a new row
        // an explicit null is always staged.
        this.startTimeChanged = (this.isNew() || this.getOriginal().getStartTime() != null);
        return this;
    }
    
    @Override
    public MutableCheckpoint resetStartTime() {
        // Unlike clearStartTime, this stages no null; it only drops the pending change so the
        // original value stands.
        this.startTime = null;
        this.startTimeChanged = false;
        return this;
    }
    
    @Override
    public ZonedDateTime getFinishTime() {
        if (this.isFinishTimeChanged()) {
            return this.finishTime;
        }
        else if (this.isNew()) {
            return null;
        }
        else {
            return this.getOriginal().getFinishTime();
        }
    }
    
    @Override
    public MutableCheckpoint setFinishTime(final ZonedDateTime finishTime) {
        this.finishTime = finishTime;
        this.finishTimeChanged = (this.isNew() || !finishTime.equals(this.getOriginal().getFinishTime()));
        return this;
    }
    
    @Override
    public MutableCheckpoint clearFinishTime() {
        this.finishTime = null;
        // Same rule as clearStartTime: only a row that currently has a finish time gets a null
        // written.
        this.finishTimeChanged = (this.isNew() || this.getOriginal().getFinishTime() != null);
        return this;
    }
    
    @Override
    public MutableCheckpoint resetFinishTime() {
        this.finishTime = null;
        this.finishTimeChanged = false;
        return this;
    }
    
    /**
     * Writes the changes made with the {@link MutableCheckpoint} to the underlying table, either creating a new row (if
     * {@link #getOriginal()} returns {@code null}) or updating an existing row, creating and returning a new {@link
     * AbstractCheckpoint} corresponding to this new row or changed row.
     *
     * @return The new or updated {@link AbstractCheckpoint} object, or the original one if nothing changed.
     *
     * @throws DatabaseException if there are any database problems.
     */
    @Override
    public AbstractCheckpoint commit()
                throws DatabaseException {
        // Tracks whether any field was written; if none was, the opened change set is never
        // committed.
        boolean changed = false;
        ChangeSetBuilder csb;
        if (this.existing != null) {
            // An existing row is updated in place under its own id; otherwise a fresh insertion is
            // started.
            csb = this.getEntityManager().beginUpdate(this.getId());
        }
        else {
            csb = this.getEntityManager().beginInsert();
        }
        if (this.isStageChanged()) {
            csb.set("stage", this.getStageId());
            changed = true;
        }
        if (this.isLocationChanged()) {
            csb.set("location", this.getLocationId());
            changed = true;
        }
        if (this.isOrderChanged()) {
            // intValue cannot meet a null here, because the flag is only raised by setOrder, which
            // always stores a value.
            csb.set("order", this.getOrder().intValue());
            changed = true;
        }
        if (this.isNumberChanged()) {
            csb.set("number", this.getNumber().intValue());
            changed = true;
        }
        if (this.isStartTimeChanged()) {
            // A non-null time is written with its value; the single-argument set is used when the
            // staged value is null, which is the state after a clear call.
            if (this.getStartTime() != null) {
                csb.set("startTime", this.getStartTime());
            }
            else {
                csb.set("startTime");
            }
            changed = true;
        }
        if (this.isFinishTimeChanged()) {
            if (this.getFinishTime() != null) {
                csb.set("finishTime", this.getFinishTime());
            }
            else {
                csb.set("finishTime");
            }
            changed = true;
        }
        if (this.isIsReportedChanged()) {
            csb.set("isReported", this.isReported().booleanValue());
            changed = true;
        }
        // With nothing staged, an existing row comes back as the same object, and a new builder
        // with nothing set returns null.
        if (!changed) {
            return this.existing;
        }
        else {
            // csb.commit() yields the id of the written row, which is looked up again so the
            // caller gets a stored entity rather than this builder.
            return ((CheckpointsEntityManager) this.getEntityManager()).getEntityById(csb.commit());
        }
    }
    
    @Override
    public AbstractCheckpoint getOriginal() {
        return this.existing;
    }
    
    @Override
    public boolean isStageChanged() {
        return this.stageChanged;
    }
    
    @Override
    public boolean isLocationChanged() {
        return this.locationChanged;
    }
    
    @Override
    public boolean isOrderChanged() {
        return this.orderChanged;
    }
    
    @Override
    public boolean isNumberChanged() {
        return this.numberChanged;
    }
    
    @Override
    public boolean isIsReportedChanged() {
        return this.reportedChanged;
    }
    
    @Override
    public boolean isStartTimeChanged() {
        return this.startTimeChanged;
    }
    
    @Override
    public boolean isFinishTimeChanged() {
        return this.finishTimeChanged;
    }
}
