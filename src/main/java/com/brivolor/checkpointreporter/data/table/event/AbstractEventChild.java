/*
 * Supplies the parent-related behaviour shared by entities that belong to an event. Subclasses
 * report only the parent's record ID, and this class resolves it through the database's event
 * table to give the event, a two-element path and the time zone. Every call looks the event up
 * again, so a deleted or unknown parent appears as null rather than as an error.
 */
package com.brivolor.checkpointreporter.data.table.event;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;

import java.time.ZoneId;

/**
 * Abstract ORM representation of a BaseEntity with an Event as a parent. It serves as a base class for divisions,
 * categories, etc.
 * @see com.brivolor.checkpointreporter.data.table.Table
 * @see com.brivolor.checkpointreporter.data.table.BaseEntity
 */
public abstract class AbstractEventChild<T extends BaseEntity<T>> extends BaseEntity<T> {
    public AbstractEventChild(TableEntityManager<T> table, RecordID id) {
        super(table, id);
    }

    /**
     * @return the RecordID of the parent event of this AbstractEventChild
     */
    public abstract RecordID getEventId();

    /**
     * @return The parent AbstractEvent of this AbstractEventChild or <code>null</code> if the ID has an invalid
     *         reference or the parent event has been deleted.
     */
    @Override
    public AbstractEvent getEvent() {
        try {
            // A missing parent becomes null instead of an exception, so callers such as
            // getEffectiveTZ must check for it.
            return getDatabase().getEventTable().getEntityById(getEventId());
        } catch (EntityNotFoundException ex) {
            return null;
        }
    }

    /**
     * As an AbstractEventChild has no parent other than its event, this will simply return [getEvent(), this].
     *
     * @return Array representing the path to this entity as a chain of parent entities
     */
    @Override
    public BaseEntity<?>[] getPath() {
        // When the parent cannot be found, the first element of the path is null.
        return new BaseEntity[] {getEvent(), this};
    }

    /**
     * Gets the effective time zone of the parent event, or UTC if the parent event can't be found.
     * @return The effective TimeZone of this AbstractEventChild
     */
    @Override
    public ZoneId getEffectiveTZ() {
        AbstractEvent evt = getEvent();
        if (evt != null) {
            return evt.getEffectiveTZ();
        } else {
            // A child of a missing event falls back to UTC, while an event with no zone falls back
            // to the system default.
            return ZoneId.of("UTC");
        }
    }
}
