/*
 * Immutable competitor value that is only built from change sets. fromInsertChangeSet reads a
 * whole insertion, and fromUpdateChangeSet lays the fields present in an update over the old
 * entity. Both look up the division's time zone first, because the date-time fields are parsed in
 * that zone. update() wraps this entity in a MutableCompetitor builder, and the entity manager
 * calls the factories when a builder's change set is committed.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * An immutable entity representing a racing competitor.  This implements getters for all of the fields in the {@link
 * CompetitorsTable}.  To add a new competitor, use {@link CompetitorsTable#createCompetitor()}.  To update an existing
 * record, use {@link #update()} to return a {@link MutableCompetitor} that acts as a change-set builder for the
 * database.
 *
 * This is an immutable object, and as such there is only one constructor ({@code private}).
 */
class Competitor
            extends AbstractCompetitor {
    
    /**
     * The number is held as a primitive int, so getNumber on this class never returns null.
     */
    private final RecordID division;
    private final int number;
    private final String status;
    private final String statusReason;
    private final ZonedDateTime startTime;
    private final ZonedDateTime finishTime;
    
    /**
     * Looks up the division's effective time zone; if no division with that id exists, UTC is
     * returned so parsing can go on, and the row is left for the foreign-key check to reject.
     */
    public static ZoneId getDivisionTZ(final CompetitorsEntityManager table, final RecordID div) {
        try {
            return table.getDatabase().getDivisionsTable().getEntityById(div).getEffectiveTZ();
        }
        catch (final EntityNotFoundException ex) {
            // Bogus division.  Will fail foreign key check anyway, so just return a tz
            return ZoneId.of("UTC");
        }
    }
    
    public static Competitor fromInsertChangeSet(final CompetitorsEntityManager table,
                                                 final ChangeSet cs)
                throws UnknownFieldException, FieldParseException {
        
        // Division and number are read without a hasField check, while every other field below is
        // guarded and defaults to null when absent.
        final RecordID division = cs.getRecordId("division");
        // The zone must be known before any date-time field is read, since getNullableDateTime
        // takes it as an argument.
        final ZoneId tz = getDivisionTZ(table, division);
        
        final int number = cs.getInteger("number");
        
        final String status;
        // An absent status and an explicit null status both end as null on a new row.
        if (cs.hasField("status")) {
            status = cs.getNullableString("status");
        }
        else {
            status = null;
        }
        
        final String statusReason;
        if (cs.hasField("statusReason")) {
            statusReason = cs.getNullableString("statusReason");
        }
        else {
            statusReason = null;
        }
        
        final ZonedDateTime startTime;
        if (cs.hasField("startTime")) {
            startTime = cs.getNullableDateTime("startTime", tz);
        }
        else {
            startTime = null;
        }
        
        final ZonedDateTime finishTime;
        if (cs.hasField("finishTime")) {
            finishTime = cs.getNullableDateTime("finishTime", tz);
        }
        else {
            finishTime = null;
        }
        
        // The entity takes the id that the change set targets.
        return new Competitor(table, cs.getTargetRecordId(), division, number, status, statusReason, startTime, finishTime);
    }
    
    public static Competitor fromUpdateChangeSet(final CompetitorsEntityManager table,
                                                 final ChangeSet cs, final AbstractCompetitor old)
                throws UnknownFieldException, FieldParseException {
        
        final RecordID division;
        // Each field comes from the change set when present and otherwise carries over from the
        // old entity; an update holding only finishTime keeps the old division, number, status,
        // reason and start time.
        if (cs.hasField("division")) {
            division = cs.getRecordId("division");
        }
        else {
            division = old.getDivisionId();
        }
        // The zone follows the resulting division, so times in this change set are parsed in a
        // newly assigned division's zone, while times carried over from the old entity keep their
        // own zone.
        final ZoneId tz = getDivisionTZ(table, division);
        
        final int number;
        if (cs.hasField("number")) {
            number = cs.getInteger("number");
        }
        else {
            // The old value is an Integer unboxed into the int field.
            number = old.getNumber();
        }
        
        final String status;
        if (cs.hasField("status")) {
            status = cs.getNullableString("status");
        }
        else {
            status = old.getStatus();
        }
        
        final String statusReason;
        if (cs.hasField("statusReason")) {
            statusReason = cs.getNullableString("statusReason");
        }
        else {
            statusReason = old.getStatusReason();
        }
        
        final ZonedDateTime startTime;
        if (cs.hasField("startTime")) {
            // A present field holding null clears the time, while an absent field keeps the old
            // one; the same two cases hold for finishTime.
            startTime = cs.getNullableDateTime("startTime", tz);
        }
        else {
            startTime = old.getStartTime();
        }
        
        final ZonedDateTime finishTime;
        if (cs.hasField("finishTime")) {
            finishTime = cs.getNullableDateTime("finishTime", tz);
        }
        else {
            finishTime = old.getFinishTime();
        }
        
        return new Competitor(table, cs.getTargetRecordId(), division, number, status, statusReason, startTime, finishTime);
    }
    
    @Override
    public RecordID getDivisionId() {
        return this.division;
    }
    
    @Override
    public Integer getNumber() {
        return this.number;
    }
    
    @Override
    public String getStatus() {
        return this.status;
    }
    
    @Override
    public String getStatusReason() {
        return this.statusReason;
    }
    
    @Override
    public ZonedDateTime getStartTime() {
        return this.startTime;
    }
    
    @Override
    public ZonedDateTime getFinishTime() {
        return this.finishTime;
    }
    
    /**
     * Returns a database change-set builder (in the form of a {@link MutableCompetitor} object) to modify this
     * competitor entity.  The returned builder points to this competitor, so {@link MutableCompetitor#getId()} will be
     * the same as {@link #getId()}.
     *
     * @return The change-set builder for the competitor.
     */
    @Override
    public AbstractMutableCompetitor update() {
        // Each call returns a new builder, so changes staged on one builder are not seen by
        // another.
        return new MutableCompetitor((CompetitorsEntityManager) this.getEntityManager(), this);
    }
    
    /**
     * Deletes the {@link Competitor} from the database.
     *
     * @throws DatabaseException if the deletion fails.
     */
    @Override
    public void delete()
                throws DatabaseException {
        // Removes the row by id through the entity manager; this object is immutable and stays as
        // it was.
        this.getEntityManager().delete(this.getId());
    }
    
    /**
     * {@inheritDoc}
     *
     * @return A {@code String} that is easier to use for debugging.
     */
    @Override
    public String toString() {
        // Division and number are always printed; times, status and reason appear only when
        // non-null.
        final StringBuilder sb = new StringBuilder();
        sb.append("<Competitor ");
        sb.append(this.getId());
        sb.append(" Division ID: ");
        sb.append(this.getDivisionId());
        sb.append(" Number: ");
        sb.append(this.getNumber());
        ZonedDateTime ts = this.getStartTime();
        if (ts != null) {
            sb.append(" Start: ");
            sb.append(ts.toString());
        }
        ts = this.getFinishTime();
        if (ts != null) {
            sb.append(" Finish: ");
            sb.append(ts.toString());
        }
        if (this.getStatus() != null) {
            sb.append(" Status: ");
            sb.append(this.getStatus());
        }
        if (this.getStatusReason() != null) {
            sb.append(" Reason: ");
            sb.append(this.getStatusReason());
        }
        sb.append(">");
        return sb.toString();
    }
    
    /**
     * Private, so the two change-set factories are the only way to build this class.
     */
    private Competitor(final CompetitorsEntityManager table,
                       final RecordID id, final RecordID division,
                       final int number, final String status, final String statusReason,
                       final ZonedDateTime startTime, final ZonedDateTime finishTime) {
        super(table, id);
        this.division = division;
        this.number = number;
        this.status = status;
        this.statusReason = statusReason;
        this.startTime = startTime;
        this.finishTime = finishTime;
    }
}
