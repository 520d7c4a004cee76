/*
 * Declares the editing interface for a sighting. Each field (location, checkpoint, competitor,
 * actual and reported times, comment, sent flag) has a setter, a reset that drops the pending
 * edit, and a changed test, and the fields that may be emptied also have a clear method. Setters
 * return the same object so edits can be chained, and commit applies the pending edits and returns
 * the resulting sighting. The entity-taking setters and the date-part setters only unwrap their
 * argument and pass it on to an abstract setter, so subclasses implement just the ID, number and
 * ZonedDateTime forms.
 */
package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;

import java.time.ZonedDateTime;

public abstract class AbstractMutableSighting extends AbstractSighting {

    public AbstractMutableSighting(TableEntityManager<AbstractSighting> table, RecordID id) {
        super(table, id);
    }

    /**
     * Returns the sighting being edited; in the shown subclass this is null when the edit creates
     * a new record.
     */
    public abstract AbstractSighting getOriginal();

    /**
     * Passes only the location's ID on; a null location throws NullPointerException here before
     * the abstract setter runs.
     */
    public AbstractMutableSighting setLocation(AbstractLocation location) {
        return setLocation(location.getId());
    }

    public abstract AbstractMutableSighting setLocation(RecordID locationId);

    public abstract AbstractMutableSighting resetLocation();

    public abstract boolean isLocationChanged();


    public AbstractMutableSighting setCheckpoint(AbstractCheckpoint checkpoint) {
        return setCheckpoint(checkpoint.getId());
    }

    public abstract AbstractMutableSighting setCheckpoint(RecordID checkpointId);

    public abstract AbstractMutableSighting setCheckpoint(int number);

    public abstract AbstractMutableSighting resetCheckpoint();

    /**
     * Reset drops the pending edit and falls back to the original value, while clear records an
     * edit that empties the field.
     */
    public abstract AbstractMutableSighting clearCheckpoint();

    public abstract boolean isCheckpointChanged();


    public AbstractMutableSighting setCompetitor(AbstractCompetitor competitor) {
        return setCompetitor(competitor.getId());
    }

    public abstract AbstractMutableSighting setCompetitor(int number);

    public abstract AbstractMutableSighting setCompetitor(RecordID competitorId);

    public abstract AbstractMutableSighting resetCompetitor();

    public abstract AbstractMutableSighting clearCompetitor();

    public abstract boolean isCompetitorChanged();


    /**
     * Uses the no-argument getTime() from the base class, then takes the same path as the
     * ZonedDateTime setter.
     */
    public AbstractMutableSighting setActualDateTime() {
        return setActualDateTime(getTime());
    }

    public AbstractMutableSighting setActualDateTime(int year, int month, int day, int hour, int minute, int second,
            int nsec) {
        return setActualDateTime(getTime(year, month, day, hour, minute, second, nsec));
    }

    public abstract AbstractMutableSighting setActualDateTime(ZonedDateTime time);

    public abstract AbstractMutableSighting resetActualDateTime();

    public abstract boolean isActualDateTimeChanged();


    public AbstractMutableSighting setReportedDateTime() {
        return setReportedDateTime(getTime());
    }

    public AbstractMutableSighting setReportedDateTime(int year, int month, int day, int hour, int minute, int second,
            int nsec) {
        return setReportedDateTime(getTime(year, month, day, hour, minute, second, nsec));
    }

    public abstract AbstractMutableSighting setReportedDateTime(ZonedDateTime time);

    public abstract AbstractMutableSighting resetReportedDateTime();

    public abstract AbstractMutableSighting clearReportedDateTime();

    public abstract boolean isReportedDateTimeChanged();


    public abstract AbstractMutableSighting setComment(String comment);

    public abstract AbstractMutableSighting resetComment();

    public abstract AbstractMutableSighting clearComment();

    public abstract boolean isCommentChanged();


    public abstract AbstractMutableSighting setIsSent(boolean sent);

    public abstract AbstractMutableSighting resetIsSent();

    public abstract boolean isIsSentChanged();


    /**
     * The object is already mutable, so update hands back this same object instead of starting a
     * second edit layer over it.
     */
    @Override
    public AbstractMutableSighting update() {
        return this;
    }

    /**
     * Deleting is refused for an edit in progress: the call always throws DatabaseException.
     */
    @Override
    public void delete() throws DatabaseException {
        throw new DatabaseException("Entity mutation in progress");
    }


    /**
     * Applies all the changes if any.
     *
     * @return Updated entity if there are any changes, original entity otherwise.
     * @throws DatabaseException if commit to database failed.
     */
    public abstract AbstractSighting commit() throws DatabaseException;
}
