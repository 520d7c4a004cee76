/*
 * Immutable snapshot of one stored location, built only by two factories from a change set. An
 * insert reads the fields directly, while an update overlays whichever fields the change set
 * carries onto the previous version. update hands back a MutableLocation over this snapshot, and
 * delete removes the record by ID through the entity manager.
 */
package com.brivolor.checkpointreporter.data.table.location;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.time.ZoneId;

class Location extends AbstractLocation {
    private final RecordID event;
    private final String name;
    private final String location;
    private final ZoneId tz;

    public static Location fromInsertChangeSet(LocationsEntityManager table, ChangeSet cs)
            throws UnknownFieldException, FieldParseException {

        // Event and name are read without a presence check, whereas location and tz are optional
        // and become null when the change set omits them.
        RecordID event = cs.getRecordId("event");
        String name = cs.getString("name");

        String location;
        if (cs.hasField("location"))
            location = cs.getNullableString("location");
        else
            location = null;

        ZoneId tz;
        if (cs.hasField("tz")) {
            tz = cs.getNullableZoneId("tz");
        } else {
            tz = null;
        }

        return new Location(table, cs.getTargetRecordId(), event, name, location, tz);
    }

    public static Location fromUpdateChangeSet(LocationsEntityManager table, ChangeSet cs, AbstractLocation old)
            throws UnknownFieldException, FieldParseException {

        // Each field keeps the old value unless the change set mentions it, and an explicit null
        // for location or tz clears it; an update holding only tz=null keeps event, name and
        // location but drops the zone.
        RecordID event;
        if (cs.hasField("event"))
            event = cs.getRecordId("event");
        else
            event = old.getEventId();

        String name;
        if (cs.hasField("name"))
            name = cs.getString("name");
        else
            name = old.getName();

        String location;
        if (cs.hasField("location"))
            location = cs.getNullableString("location");
        else
            location = old.getLocation();

        ZoneId tz;
        if (cs.hasField("tz")) {
            tz = cs.getNullableZoneId("tz");
        } else {
            tz = old.getTZ();
        }

        // A fresh object is built with the change set's target ID; the previous version is not
        // modified.
        return new Location(table, cs.getTargetRecordId(), event, name, location, tz);
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public RecordID getEventId() {
        return event;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public ZoneId getTZ() {
        return tz;
    }

    @Override
    public AbstractMutableLocation update() {
        return new MutableLocation((LocationsEntityManager) getEntityManager(), this);
    }

    @Override
    public void delete() throws DatabaseException {
        getEntityManager().delete(getId());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Location ");
        sb.append(getId());
        sb.append(" Event ID: ");
        sb.append(getEventId());
        sb.append(" Name: ");
        sb.append(getName());

        // Optional parts are left out when null, so a location with no place text or zone prints
        // only its ID, event ID and name.
        if (getLocation() != null) {
            sb.append(" Location: ");
            sb.append(getLocation());
        }

        if (getTZ() != null) {
            sb.append(" TZ: ");
            sb.append(getTZ().getId());
        }

        sb.append(">");
        return sb.toString();
    }

    private Location(LocationsEntityManager table, RecordID id, RecordID event, String name, String location,
                     ZoneId tz) {
        super(table, id);
        this.event = event;
        this.name = name;
        this.location = location;
        this.tz = tz;
    }
}
