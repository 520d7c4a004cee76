/*
 * Pending edit of a location, either over an existing snapshot or for a new record with no ID.
 * Each field pairs a staged value with a changed flag. Getters return the staged value when the
 * flag is set, otherwise the original's value, or null for a new record. commit sends only flagged
 * fields in an update or insert change set and returns the stored result.
 */
package com.brivolor.checkpointreporter.data.table.location;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSetBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZoneId;

class MutableLocation extends AbstractMutableLocation {
    /**
     * Null for a new location; commit uses this to choose between an insert and an update.
     */
    private final AbstractLocation existing;

    private String name;
    private boolean nameChanged;
    private String location;
    private boolean locationChanged;
    private RecordID event;
    private boolean eventChanged;
    private ZoneId tz;
    private boolean tzChanged;

    public MutableLocation(LocationsEntityManager table, AbstractLocation existing) {
        super(table, existing.getId());
        this.existing = existing;
        // The other changed flags rely on Java's default of false.
        locationChanged = false;
    }

    public MutableLocation(LocationsEntityManager table) {
        super(table, null);
        this.existing = null;
        locationChanged = false;
    }

    @Override
    public String getLabel() {
        // A new location has no stored version to describe, so a fixed label is used; otherwise
        // the original's full toString form is shown.
        if (isNew())
            return "New Location";
        else
            return getOriginal().toString();
    }

    @Override
    public AbstractLocation getOriginal() {
        return existing;
    }

    @Override
    public String getName() {
        if (isNameChanged())
            return name;
        else if (isNew())
            return null;
        else
            return getOriginal().getName();
    }

    @Override
    public MutableLocation setName(String name) {
        this.name = name;
        // The flag stays false when an existing location is given its current name, so a no-op
        // edit is not sent; for a new location any set counts as a change.
        nameChanged = isNew() || !name.equals(getOriginal().getName());
        return this;
    }

    @Override
    public MutableLocation resetName() {
        name = null;
        nameChanged = false;
        return this;
    }

    @Override
    public boolean isNameChanged() {
        return nameChanged;
    }

    @Override
    public ZoneId getTZ() {
        if (isTZChanged())
            return tz;
        else if (isNew())
            return null;
        else
            return getOriginal().getTZ();
    }

    @Override
    public MutableLocation setTZ(ZoneId tz) {
        this.tz = tz;
        if (isNew())
            tzChanged = true;
        else
            tzChanged = !tz.equals(getOriginal().getTZ());
        return this;
    }

    @Override
    public MutableLocation clearTZ() {
        // Clearing differs from reset: for an existing location that has a zone, the flag is set
        // so commit writes an empty zone, while a new location or one without a zone has nothing
        // to clear.
        tz = null;
        if (isNew())
            tzChanged = false;
        else
            tzChanged = getOriginal().getTZ() != null;
        return this;
    }

    @Override
    public MutableLocation resetTZ() {
        // Discards the staged zone so getTZ falls back to the original again.
        tz = null;
        tzChanged = false;
        return this;
    }

    @Override
    public boolean isTZChanged() {
        return tzChanged;
    }

    @Override
    public String getLocation() {
        if (isLocationChanged())
            return location;
        else if (isNew())
            return null;
        else
            return getOriginal().getLocation();
    }

    @Override
    public MutableLocation setLocation(String location) {
        this.location = location;
        if (isNew())
            locationChanged = true;
        else
            locationChanged = !location.equals(getOriginal().getLocation());
        return this;
    }

    @Override
    public MutableLocation resetLocation() {
        location = null;
        locationChanged = false;
        return this;
    }

    @Override
    public MutableLocation clearLocation() {
        location = null;
        if (isNew()) {
            locationChanged = false;
        } else {
            locationChanged = getOriginal().getLocation() != null;
        }
        return this;
    }

    @Override
    public boolean isLocationChanged() {
        return locationChanged;
    }

    @Override
    public RecordID getEventId() {
        if (isEventChanged())
            return event;
        else if (isNew())
            return null;
        else
            return getOriginal().getEventId();
    }

    @Override
    public MutableLocation setEvent(RecordID event) {
        this.event = event;
        eventChanged = isNew() || !event.equals(getOriginal().getEventId());
        return this;
    }

    @Override
    public MutableLocation resetEvent() {
        event = null;
        eventChanged = false;
        return this;
    }

    @Override
    public boolean isEventChanged() {
        return eventChanged;
    }

    @Override
    public AbstractLocation commit() throws DatabaseException {
        boolean changed = false;
        ChangeSetBuilder csb;

        // An edit over an existing record becomes an update of its ID; otherwise an insert is
        // started.
        if (existing != null) {
            csb = getEntityManager().beginUpdate(getId());
        } else {
            csb = getEntityManager().beginInsert();
        }

        if (isEventChanged()) {
            csb.set("event", getEventId());
            changed = true;
        }
        if (isNameChanged()) {
            csb.set("name", getName());
            changed = true;
        }
        if (isLocationChanged()) {
            // A null value is written with the value-less set form instead of passing null.
            if (getLocation() != null)
                csb.set("location", getLocation());
            else
                csb.set("location");
            changed = true;
        }
        if (isTZChanged()) {
            ZoneId tz = getTZ();
            // The zone is stored by its ID string, such as Europe/Paris.
            if (tz != null)
                csb.set("tz", tz.getId());
            else
                csb.set("tz");
            changed = true;
        }

        // With no flagged field nothing is committed and the original snapshot is returned, which
        // is null for a new location left untouched.
        if (!changed)
            return existing;
        // The ID returned by committing the change set is looked up again, so the caller gets the
        // stored snapshot rather than this edit.
        return ((LocationsEntityManager) getEntityManager()).getEntityById(csb.commit());
    }
}
