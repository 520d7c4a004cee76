/*
 * Holds pending edits to a sighting, either over an existing one or for a new record when no
 * original is given. Each field has a buffered value and a changed flag. Getters return the
 * buffered value when the flag is set, null for a new sighting, and the original's value
 * otherwise. Setters set the flag only when the new value differs from the original, reset drops
 * the edit, and clear stores an empty value that is flagged only if the original had one. commit
 * turns the flagged fields into one change set, either an insert or an update, and returns the
 * stored result.
 */
package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSetBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZonedDateTime;

class MutableSighting extends AbstractMutableSighting {
    /**
     * Null for a new sighting; otherwise it supplies every value for fields whose changed flag is
     * clear.
     */
    private final AbstractSighting existing;

    private ZonedDateTime reportedDateTime;
    private boolean reportedDateTimeChanged;

    private ZonedDateTime actualDateTime;
    private boolean actualDateTimeChanged;

    /**
     * The checkpoint ID and number are kept exclusive: each setter stores one and nulls the other,
     * and one changed flag covers both.
     */
    private RecordID checkpoint;
    private Integer checkpointNumber;
    private boolean checkpointChanged;

    /**
     * Same exclusive ID-or-number pair as the checkpoint fields, with one shared changed flag.
     */
    private RecordID competitor;
    private Integer competitorNumber;
    private boolean competitorChanged;

    private RecordID location;
    private boolean locationChanged;

    private String comment;
    private boolean commentChanged;

    /**
     * Boxed so that a reset can leave it null; setIsSent always stores a non-null value.
     */
    private Boolean sent;
    private boolean sentChanged;

    public MutableSighting(SightingsEntityManager table, AbstractSighting existing) {
        super(table, existing.getId());
        this.existing = existing;
        checkpointNumber = null;
        competitorNumber = null;
    }

    public MutableSighting(SightingsEntityManager table) {
        // No ID and no original: this is the form that creates a record on commit.
        super(table, null);
        this.existing = null;
        checkpointNumber = null;
        competitorNumber = null;
    }

    @Override
    public String getLabel() {
        // An existing sighting's label is the original's toString(), not one built from the edited
        // values.
        if(isNew()) {
            return "New Sighting";
        }else{
            return getOriginal().toString();
        }
    }

    @Override
    public AbstractSighting getOriginal() {
        return existing;
    }

    @Override
    public RecordID getLocationId() {
        if (isLocationChanged()) {
            return location;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().getLocationId();
        }
    }

    @Override
    public MutableSighting setLocation(RecordID location) {
        this.location = location;
        // For an existing sighting the location must be non-null, since equals is called on it;
        // setting the original's own location leaves the flag clear.
        locationChanged = isNew() || !location.equals(getOriginal().getLocationId());
        return this;
    }

    @Override
    public MutableSighting resetLocation() {
        this.location = null;
        // Only the flag matters here: with it clear, getLocationId falls back to the original
        // value.
        locationChanged = false;
        return this;
    }

    @Override
    public boolean isLocationChanged() {
        return locationChanged;
    }


    @Override
    public Integer getCheckpointNumber() {
        if (isCheckpointChanged()) {
            return checkpointNumber;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().getCheckpointNumber();
        }
    }

    @Override
    public RecordID getCheckpointId() {
        if (isCheckpointChanged()) {
            return checkpoint;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().getCheckpointId();
        }
    }

    @Override
    public AbstractMutableSighting setCheckpoint(int number) {
        this.checkpoint = null;
        this.checkpointNumber = number;
        // Switching from an ID to a number counts as a change even when the numbers match. For
        // example, if the original has no ID and number 5, setting 5 gives no change. Setting 6
        // gives a change, and so does setting any number when the original held an ID.
        checkpointChanged = isNew()
                || getOriginal().getCheckpointId() != null
                || !Integer.valueOf(number).equals(getOriginal().getCheckpointNumber());
        return this;
    }

    @Override
    public MutableSighting setCheckpoint(RecordID checkpoint) {
        this.checkpoint = checkpoint;
        this.checkpointNumber = null;
        // Counts as changed when the ID differs or the original carried a bare number, so
        // replacing number 5 with the ID of checkpoint 5 is still written.
        checkpointChanged = isNew()
                || !checkpoint.equals(getOriginal().getCheckpointId())
                || getOriginal().getCheckpointNumber() != null;
        return this;
    }

    @Override
    public MutableSighting resetCheckpoint() {
        checkpoint = null;
        checkpointNumber = null;
        checkpointChanged = false;
        return this;
    }

    @Override
    public AbstractMutableSighting clearCheckpoint() {
        checkpoint = null;
        checkpointNumber = null;
        // Clearing is a change only if the original held an ID or a number; clearing an already
        // empty checkpoint leaves nothing to write.
        checkpointChanged = isNew()
                || getOriginal().getCheckpointId() != null
                || getOriginal().getCheckpointNumber() != null;
        return this;
    }

    @Override
    public boolean isCheckpointChanged() {
        return checkpointChanged;
    }


    @Override
    public RecordID getCompetitorId() {
        if (isCompetitorChanged()) {
            return competitor;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().getCompetitorId();
        }
    }

    @Override
    public Integer getCompetitorNumber() {
        if(isCompetitorChanged()) {
            return competitorNumber;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().getCompetitorNumber();
        }
    }


    @Override
    public AbstractMutableSighting setCompetitor(int number) {
        this.competitor = null;
        this.competitorNumber = number;
        // Same rules as setCheckpoint(int), applied to the competitor pair.
        competitorChanged = isNew()
                || getOriginal().getCompetitorId() != null
                || !Integer.valueOf(number).equals(getOriginal().getCompetitorNumber());
        return this;
    }

    @Override
    public MutableSighting setCompetitor(RecordID competitor) {
        this.competitor = competitor;
        this.competitorNumber = null;
        competitorChanged = isNew()
                || !competitor.equals(getOriginal().getCompetitorId())
                || getOriginal().getCompetitorNumber() != null;
        return this;
    }

    @Override
    public MutableSighting resetCompetitor() {
        competitor = null;
        competitorNumber = null;
        competitorChanged = false;
        return this;
    }

    @Override
    public AbstractMutableSighting clearCompetitor() {
        competitor = null;
        competitorNumber = null;
        competitorChanged = isNew()
                || getOriginal().getCompetitorId() != null
                || getOriginal().getCompetitorNumber() != null;
        return this;
    }

    @Override
    public boolean isCompetitorChanged() {
        return competitorChanged;
    }


    @Override
    public ZonedDateTime getActualDateTime() {
        if (isActualDateTimeChanged()) {
            return actualDateTime;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().getActualDateTime();
        }
    }

    @Override
    public AbstractMutableSighting setActualDateTime(ZonedDateTime time) {
        actualDateTime = time;
        // The time must be non-null for an existing sighting because equals is called on it.
        // ZonedDateTime.equals also compares zones, so the same instant given in another zone
        // counts as a change.
        actualDateTimeChanged = isNew() || !time.equals(getOriginal().getActualDateTime());
        return this;
    }

    @Override
    public AbstractMutableSighting resetActualDateTime() {
        actualDateTime = null;
        actualDateTimeChanged = false;
        return this;
    }

    @Override
    public boolean isActualDateTimeChanged() {
        return actualDateTimeChanged;
    }


    @Override
    public ZonedDateTime getReportedDateTime() {
        if (isReportedDateTimeChanged()) {
            return reportedDateTime;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().getReportedDateTime();
        }
    }

    @Override
    public AbstractMutableSighting setReportedDateTime(ZonedDateTime time) {
        reportedDateTime = time;
        reportedDateTimeChanged = isNew() || !time.equals(getOriginal().getReportedDateTime());
        return this;
    }

    @Override
    public AbstractMutableSighting resetReportedDateTime() {
        reportedDateTime = null;
        reportedDateTimeChanged = false;
        return this;
    }

    @Override
    public AbstractMutableSighting clearReportedDateTime() {
        reportedDateTime = null;
        // For a new sighting, clearing always counts as a change, so commit writes an empty
        // reported time explicitly.
        reportedDateTimeChanged = isNew() || getOriginal().getReportedDateTime() != null;
        return this;
    }

    @Override
    public boolean isReportedDateTimeChanged() {
        return reportedDateTimeChanged;
    }


    @Override
    public String getComment() {
        if (isCommentChanged()) {
            return comment;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().getComment();
        }
    }

    @Override
    public AbstractMutableSighting setComment(String comment) {
        this.comment = comment;
        // For an existing sighting the comment must be non-null; clearComment is the way to empty
        // it.
        commentChanged = isNew() || !comment.equals(getOriginal().getComment());
        return this;
    }

    @Override
    public AbstractMutableSighting resetComment() {
        this.comment = null;
        commentChanged = false;
        return this;
    }

    @Override
    public AbstractMutableSighting clearComment() {
        this.comment = null;
        commentChanged = isNew() || getOriginal().getComment() != null;
        return this;
    }

    @Override
    public boolean isCommentChanged() {
        return commentChanged;
    }


    @Override
    public Boolean isSent() {
        if (isIsSentChanged()) {
            return sent;
        } else if (isNew()) {
            return null;
        } else {
            return getOriginal().isSent();
        }
    }

    @Override
    public AbstractMutableSighting setIsSent(boolean sent) {
        this.sent = sent;
        // The original's Boolean is unboxed for the comparison, so an existing original must have
        // a sent value.
        sentChanged = isNew() || getOriginal().isSent() != sent;
        return this;
    }

    @Override
    public AbstractMutableSighting resetIsSent() {
        this.sent = null;
        sentChanged = false;
        return this;
    }

    @Override
    public boolean isIsSentChanged() {
        return sentChanged;
    }


    @Override
    public AbstractSighting commit() throws DatabaseException {
        ChangeSetBuilder csb;
        boolean changed = false;

        if (existing != null) {
            // An existing sighting updates its own row by ID; a new one starts an insert.
            csb = getEntityManager().beginUpdate(getId());
        } else {
            csb = getEntityManager().beginInsert();
        }

        if (this.isLocationChanged()) {
            csb.set("location", getLocationId());
            changed = true;
        }

        if (this.isCheckpointChanged()) {
            // Both checkpoint columns are written in each branch, and the one without a value goes
            // through the single-argument set. This keeps the stored pair in step with the
            // exclusive ID-or-number rule of the setters.
            if (getCheckpointId() != null) {
                csb.set("checkpoint", getCheckpointId());
                csb.set("checkpointNumber");
            } else if (getCheckpointNumber() != null) {
                csb.set("checkpoint");
                csb.set("checkpointNumber", getCheckpointNumber().intValue());
            } else {
                csb.set("checkpoint");
                csb.set("checkpointNumber");
            }
            changed = true;
        }

        if (this.isCompetitorChanged()) {
            if (getCompetitorId() != null) {
                csb.set("competitor", getCompetitorId());
                csb.set("competitorNumber");
            } else if (getCompetitorNumber() != null) {
                csb.set("competitor");
                csb.set("competitorNumber", getCompetitorNumber().intValue());
            } else {
                csb.set("competitor");
                csb.set("competitorNumber");
            }
            changed = true;
        }

        if (this.isActualDateTimeChanged()) {
            csb.set("actualDateTime", getActualDateTime());
            changed = true;
        }

        if (this.isReportedDateTimeChanged()) {
            // A flagged reported time with no value comes from clearReportedDateTime and is
            // written with the single-argument set.
            if (getReportedDateTime() != null) {
                csb.set("reportedDateTime", getReportedDateTime());
            } else {
                csb.set("reportedDateTime");
            }
            changed = true;
        }

        if (this.isCommentChanged()) {
            if (getComment() != null) {
                csb.set("comment", getComment());
            } else {
                csb.set("comment");
            }
            changed = true;
        }

        if (this.isIsSentChanged()) {
            // isSent() returns the buffered value here, and setIsSent stored it from a primitive,
            // so it is non-null.
            csb.set("isSent", isSent().booleanValue());
            changed = true;
        }

        // With nothing flagged, the change set is never committed and the original is returned,
        // which is null for a new sighting.
        if (!changed) {
            return existing;
        } else {
            // The value returned by csb.commit() is looked up again, so the caller receives the
            // stored sighting rather than this edit object.
            return ((SightingsEntityManager) getEntityManager()).getEntityById(csb.commit());
        }
    }
}
