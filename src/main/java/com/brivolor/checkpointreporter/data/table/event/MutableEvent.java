/*
 * Tracks pending edits to an event as a value and a changed flag for each field, on top of an
 * optional original event. A getter returns the pending value when its flag is set, null for a new
 * event, and otherwise the original's value, so an unedited copy reads like the original. commit
 * gathers the flagged fields into an update or insert change set, commits it and reloads the
 * result. With no flags set it writes nothing and returns the original, which is null for a new
 * event.
 */
package com.brivolor.checkpointreporter.data.table.event;

import com.brivolor.checkpointreporter.data.table.ChangeSetBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZoneId;
import java.util.logging.Level;

/**
 * Modifiable ORM copy of a record in the Event table.
 * @see com.brivolor.checkpointreporter.data.table.Table
 * @see com.brivolor.checkpointreporter.data.table.BaseEntity
 */
class MutableEvent extends AbstractMutableEvent {
    private String name;
    private boolean nameChanged;

    private String location;
    private boolean locationChanged;

    private ZoneId tz;
    private boolean tzChanged;

    private final AbstractEvent existing;

    /**
     * Constructs a MutableEvent from an AbstractEvent.
     * @param table EntityManager used for backend data accessors.
     * @param existing {@linkplain AbstractEvent} original.
     */
    public MutableEvent(EventEntityManager table, AbstractEvent existing) {
        super(table, existing.getId());
        this.existing = existing;
    }

    /**
     * Constructs a new MutableEvent. The commit of this instance will insert a database record.
     * @param table EntityManager used for backend data accessors.
     */
    public MutableEvent(EventEntityManager table) {
        super(table, null);
        this.existing = null;
    }

    @Override
    public String getLabel() { return isNew() ? "New Event" : getOriginal().toString(); }

    @Override
    public AbstractEvent getOriginal() { return existing; }

    @Override
    public String getName() {
        if (isNameChanged())
            return name;
        if (isNew())
            return null;
        return getOriginal().getName();
    }

    @Override
    public MutableEvent setName(String name) {
        this.name = name;
        if (isNew()) nameChanged = true;
        else nameChanged = !name.equals(getOriginal().getName());
        return this;
    }

    @Override
    public MutableEvent resetName() {
        this.name = null;
        this.nameChanged = false;
        return this;
    }

    @Override
    public boolean isNameChanged() { return nameChanged; }

    @Override
    public ZoneId getTZ() {
        if (isTZChanged())
            return tz;
        if (isNew())
            return null;
        return getOriginal().getTZ();
    }

    @Override
    public MutableEvent setTZ(ZoneId tz) {
        this.tz = tz;
        if (isNew()) tzChanged = true;
        else {
            ZoneId orig = getOriginal().getTZ();
            // Setting the original's own zone leaves the flag false, while any call on an original
            // with no zone counts as a change.
            tzChanged = orig == null || !orig.equals(tz);
        }
        return this;
    }

    @Override
    public MutableEvent clearTZ() {
        this.tz = null;
        // Clearing counts as a change only when there is something to clear: a new event, or an
        // original that has a zone.
        this.tzChanged = isNew() || getOriginal().getTZ() != null;
        return this;
    }

    @Override
    public MutableEvent resetTZ() {
        this.tz = null;
        this.tzChanged = false;
        return this;
    }

    @Override
    public boolean isTZChanged() { return tzChanged; }

    @Override
    public String getLocation() {
        if (isLocationChanged())
            return location;
        if (isNew())
            return null;
        return getOriginal().getLocation();
    }

    @Override
    public MutableEvent setLocation(String location) {
        this.location = location;
        if (isNew()) {
            locationChanged = true;
        } else {
            String orig = getOriginal().getLocation();
            // As with the name, a location equal to the original's leaves the flag false, and an
            // original with no location makes any value count as a change.
            locationChanged = orig == null || !location.equals(orig);
        }
        return this;
    }

    @Override
    public MutableEvent resetLocation() {
        this.location = null;
        this.locationChanged = false;
        return this;
    }

    @Override
    public MutableEvent clearLocation() {
        this.location = null;
        // Unlike clearTZ, clearing the location is always flagged, even when the original had
        // none, so commit will write it.
        locationChanged = true;
        return this;
    }

    @Override
    public boolean isLocationChanged() { return locationChanged; }

    @Override
    public AbstractEvent commit() throws DatabaseException {
        /* If nothing changed, don't do anything */
        boolean changed = false;
        ChangeSetBuilder csb;

        if (existing != null) {
            logger.finest("Preparing update of existing entity");
            csb = getEntityManager().beginUpdate(getId());
        } else {
            logger.finest("Preparing insert of new entity");
            csb = getEntityManager().beginInsert();
        }

        if (isNameChanged()) {
            logger.log(Level.FINEST, "Set name: {0}", getName());
            csb.set("name", getName());
            changed = true;
        }

        if (isLocationChanged()) {
            if (getLocation() != null) {
                logger.log(Level.FINEST, "Set location: {0}", getLocation());
                csb.set("location", getLocation());
            } else {
                // A null location is sent with the one-argument set rather than set("location",
                // null).
                csb.set("location");
            }
            changed = true;
        }

        if (isTZChanged()) {
            ZoneId tz = getTZ();
            if (tz != null) {
                logger.log(Level.FINEST, "Set TZ: {0}", tz);
                csb.set("tz", tz.getId());
            } else {
                logger.log(Level.FINEST, "Set TZ: system default");
                csb.set("tz");
            }
            changed = true;
        }

        // Nothing is written when no flag is set; for a new event this returns null instead of
        // inserting a record.
        if (!changed)
            return existing;

        // The ID returned by committing the change set is used to load the stored event from the
        // manager, so the caller gets the parsed record rather than this mutable copy.
        return ((EventEntityManager)getEntityManager()).getEntityById(csb.commit());
    }
}
