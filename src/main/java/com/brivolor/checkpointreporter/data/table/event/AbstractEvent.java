/*
 * Defines the read side shared by all event records. Subclasses supply the name, location and time
 * zone, and this class turns them into a sort-key tuple, an effective zone and a one-element path.
 * An event is the root of the hierarchy, so its event and its path are itself alone. Its divisions
 * and locations are found by asking this event's entity manager for child IDs under the
 * "divisions" and "locations" relations, then loading those IDs from the matching tables of the
 * same database. New children come from those tables with this event already set as their parent.
 */
package com.brivolor.checkpointreporter.data.table.event;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.SortKey;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.AbstractMutableDivision;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.AbstractMutableLocation;

import java.time.ZoneId;
import java.util.Collection;

/**
 * Abstract ORM representation of an Event. This is the base class of MutableEvent and Event.
 * @see com.brivolor.checkpointreporter.data.table.Table
 * @see com.brivolor.checkpointreporter.data.table.BaseEntity
 */
public abstract class AbstractEvent extends BaseEntity<AbstractEvent> {
    /**
     * Constructs a new AbstractEvent.
     *
     * @param table The EntityManager which owns the data behind this AbstractEvent
     * @param id The ID of the event record
     */
    public AbstractEvent(TableEntityManager<AbstractEvent> table, RecordID id) {
        super(table, id);
    }

    /**
     * Gets this AbstractEvent.
     *
     * @return this AbstractEvent
     */
    @Override
    public AbstractEvent getEvent() {
        // Returning this lets an event answer getEvent the same way its children do, without a
        // lookup.
        return this;
    }

    /**
     * Gets the path to this AbstractEvent as an Array of BaseEntity's. As this event has no parents, the path
     * will simply be [this].
     *
     * @return path to this AbstractEvent
     */
    @Override
    public BaseEntity[] getPath() {
        return new BaseEntity[] {this};
    }

    /**
     * @return The name of this AbstractEvent
     */
    public abstract String getName();

    /**
     * @return The location of this AbstractEvent
     */
    public abstract String getLocation();

    /**
     * Gets the time zone of this AbstractEvent.
     *
     * @return {@linkplain AbstractEvent#getTZ()} if not null, otherwise {@linkplain ZoneId#systemDefault()}
     */
    @Override
    public ZoneId getEffectiveTZ() {
        ZoneId tz = getTZ();
        // A null zone means no zone is stored for the record, and the host's default is
        // substituted so the result is never null.
        if (tz == null)
            tz = ZoneId.systemDefault();
        return tz;
    }

    /**
     * @return Sort keys as a tuple of <code>[getClass().getCanonicalName(), getName(), getLocation(), getTZ().getId(),
     * getId()]</code> with <code>null</code> in place of the time zone ID if getTZ() is null
     */
    @Override
    public SortKey[] getSortKeys() {
        ZoneId tz = getTZ();
        // The zone is turned into its ID string for the tuple. A missing zone stays null here
        // rather than becoming the system default used by getEffectiveTZ, so the sort keys reflect
        // what is stored.
        return SortKey.makeTuple(getClass().getCanonicalName(), getName(), getLocation(),
                tz != null ? tz.getId() : null, getId());
    }

    /**
     * Returns an updatable AbstractMutableEvent. Changes made to the returned AbstractMutableEvent need to be
     * committed. See AbstractMutableEvent.commit.
     *
     * @return A MutableEvent to represent this Event
     */
    public abstract AbstractMutableEvent update();

    /**
     * Gets a collection of the AbstractDivision's of this AbstractEvent.
     */
    public Collection<AbstractDivision> getDivisions() throws DatabaseException {
        // The child IDs come from this event's own entity manager under the relation name
        // "divisions", but the entities are loaded from the divisions table. Only the values of
        // the returned map are kept, so their order follows that map.
        return getDatabase().getDivisionsTable().getEntitiesById(
                getEntityManager().getChildIDsOf(getId(), "divisions")).values();
    }

    /**
     * Creates an AbstractMutableDivision with this event as its event.
     * @return New modifiable division belonging to this AbstractEvent
     */
    public AbstractMutableDivision addDivision() {
        // Only the parent link is set here; other fields and the commit are left to the caller.
        return getDatabase().getDivisionsTable().createDivision().setEvent(this);
    }

    /**
     * Gets a collection of the AbstractLocation's of this AbstractEvent.
     */
    public Collection<AbstractLocation> getLocations() throws DatabaseException {
        // Works like getDivisions, using the "locations" relation and the locations table.
        return getDatabase().getLocationsTable().getEntitiesById(
                getEntityManager().getChildIDsOf(getId(), "locations")).values();
    }

    /**
     * Creates an AbstractMutableLocation with this event as its event.
     * @return New modifiable location belonging to this AbstractEvent
     */
    public AbstractMutableLocation addLocation() {
        // As with addDivision, only the parent link is set before the caller fills in and commits
        // the location.
        return getDatabase().getLocationsTable().createLocation().setEvent(this);
    }

    /**
     * Deletes this AbstractEvent from the table.
     */
    public abstract void delete() throws DatabaseException;
}
