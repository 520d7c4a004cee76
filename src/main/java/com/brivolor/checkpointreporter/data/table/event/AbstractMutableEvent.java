/*
 * Describes the editing side of an event. Each field has a setter that records a pending change, a
 * reset that drops it and a query that reports it. commit turns the pending changes into a
 * database write and returns the resulting read-only event. An instance stands either for an edit
 * of an existing event, linked through getOriginal, or for a new one with no original. Because it
 * is already the editable form, update returns it unchanged, and delete is refused.
 */
package com.brivolor.checkpointreporter.data.table.event;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZoneId;

/**
 * Modifiable ORM copy of an AbstractEvent. See {@linkplain AbstractEvent#update()}.
 * @see com.brivolor.checkpointreporter.data.table.Table
 * @see com.brivolor.checkpointreporter.data.table.BaseEntity
 * @see AbstractEvent
 */
public abstract class AbstractMutableEvent extends AbstractEvent {
    /**
     * Passes the table and ID straight through; MutableEvent passes a null ID for an event that
     * has not been inserted yet.
     */
    public AbstractMutableEvent(TableEntityManager<AbstractEvent> table, RecordID id) {
        super(table, id);
    }

    /**
     * Gets the AbstractEvent this is a copy of. Null if the instance is meant to be inserted as a new database record.
     *
     * @return the original AbstractEvent or <code>null</code>
     */
    public abstract AbstractEvent getOriginal();

    /**
     * Sets the new name for this AbstractMutableEvent and marks the name of this AbstractMutableEvent as modified.
     *
     * @param name New name for this AbstractMutableEvent
     *
     * @return this AbstractMutableEvent
     */
    public abstract AbstractMutableEvent setName(String name);

    /**
     * Resets modification to the name of this AbstractMutableEvent.
     *
     * @return this AbstractMutableEvent
     */
    public abstract AbstractMutableEvent resetName();

    /**
     * Checks if the name of this AbstractMutableEvent was modified or explicitly set.
     *
     * @return <code>true</code> if the name was changed or explicitly set
     */
    public abstract boolean isNameChanged();

    /**
     * Sets the new location for this AbstractMutableEvent and marks the location of this AbstractMutableEvent as
     * modified.
     *
     * @param location New location for this AbstractMutableEvent
     *
     * @return this AbstractMutableEvent
     */
    public abstract AbstractMutableEvent setLocation(String location);

    /**
     * Resets modification to the location of this AbstractMutableEvent.
     *
     * @return this AbstractMutableEvent
     */
    public abstract AbstractMutableEvent resetLocation();

    /**
     * Clears the location of this AbstractMutableEvent and marks it as changed.
     *
     * @return this AbstractMutableEvent
     */
    public abstract AbstractMutableEvent clearLocation();

    /**
     * Checks if the location of this AbstractMutableEvent was modified.
     *
     * @return <code>true</code> if the location was changed or explicitly set
     */
    public abstract boolean isLocationChanged();

    /**
     * Sets the new time zone for this AbstractMutableEvent and marks the time zone of this AbstractMutableEvent as
     * modified.
     *
     * @param tz New time zone for this AbstractMutableEvent
     *          
     * @return this AbstractMutableEvent
     */
    public abstract AbstractMutableEvent setTZ(ZoneId tz);

    /**
     * Sets the new time zone for this AbstractMutableEvent and marks the time zone of this AbstractMutableEvent as
     * modified.
     *
     * @param name ID of new time zone for this AbstractMutableEvent
     *          
     * @return this AbstractMutableEvent
     */
    public AbstractMutableEvent setTZ(String name) {
        // The string is parsed with ZoneId.of, for example "UTC", so an unknown or malformed ID
        // throws before the abstract setter runs. A null name also throws, so clearing goes
        // through clearTZ instead.
        return setTZ(ZoneId.of(name));
    }

    /**
     * Clears the time zone of this AbstractMutableEvent and marks it as changed.
     *
     * @return this AbstractMutableEvent
     */
    public abstract AbstractMutableEvent clearTZ();

    /**
     * Resets modification to the time zone of this AbstractMutableEvent.
     *
     * @return this AbstractMutableEvent
     */
    public abstract AbstractMutableEvent resetTZ();

    /**
     * Checks if the time zone of this AbstractMutableEvent was modified.
     *
     * @return <code>true</code> if the time zone was changed or explicitly set or cleared
     */
    public abstract boolean isTZChanged();

    /**
     * Commits changes to this AbstractMutableEvent to the database. If no fields had been changed, nothing is done and
     * the original AbstractEvent of this instance is returned. Otherwise, an AbstractEvent that reflects the committed
     * changes to the database record is returned.
     *
     * @return An updated AbstractEvent
     * @throws DatabaseException If an error occurs while committing changes to the database.
     */
    public abstract AbstractEvent commit() throws DatabaseException;

    /**
     * Returns <code>this</code>.
     *
     * @return <code>this</code>.
     */
    @Override
    public AbstractMutableEvent update() {
        // Calling update again on an event being edited keeps working on the same pending changes
        // instead of starting a fresh copy.
        return this;
    }

    /**
     * Not available for uncommitted entities. Always throws a DatabaseException.
     */
    @Override
    public void delete() throws DatabaseException {
        // Deletion is refused for both new and edited events, whether or not any field was
        // changed.
        throw new DatabaseException("Entity mutation in progress");
    }
}
