/*
 * Holds one committed event record as final fields and builds it from the change sets passed in by
 * the entity manager. An insert change set supplies the name and may supply a location and a zone.
 * An update change set falls back to the previous event for every field it does not mention. The
 * zone is kept as a ZoneId parsed from its ID string, with null meaning no zone is stored. Editing
 * goes through update, which wraps this instance in a MutableEvent, and delete removes the record
 * by ID through the entity manager.
 */
package com.brivolor.checkpointreporter.data.table.event;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.time.ZoneId;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ORM class representing a record in the Event table.
 * @see com.brivolor.checkpointreporter.data.table.Table
 * @see com.brivolor.checkpointreporter.data.table.BaseEntity
 * @see AbstractEvent
 */
class Event extends AbstractEvent {
    private final String name;
    private final String location;
    private final ZoneId tz;

    /**
     * Constructs an Event from an update ChangeSet.
     * 
     * @param table EntityManager used for backend data accessors.
     * @param cs ChangeSet defining modified fields.
     * @param old Old event to be changed. If a field is not included in cs, then the old value is used.
     * @return Parsed AbstractEvent instance.
     * @throws UnknownFieldException If the change set contains an unknown field.
     * @throws FieldParseException If any string value can't be parsed correctly.
     */
    public static Event fromUpdateChangeSet(EventEntityManager table, ChangeSet cs, AbstractEvent old)
            throws UnknownFieldException, FieldParseException {
        // The logger name includes the change set's ID, so FINEST messages for one update can be
        // told apart from others.
        Logger logger = Logger.getLogger(Event.class.getName() + ".fromUpdateChangeSet" + cs.getId().toString());
        logger.log(Level.FINEST, "Parsing change set: {0}", cs.toString());

        String name;
        if (cs.hasField("name")) {
            name = cs.getString("name");
            logger.log(Level.FINEST, "Name set by change set: {0}", name);
        } else {
            name = old.getName();
            logger.log(Level.FINEST, "Name unchanged: {0}", name);
        }

        String location;
        // hasField separates an absent field from one explicitly set to null. For example, a set
        // with location null yields null, while a set without location keeps old.getLocation().
        if (cs.hasField("location")) {
            location = cs.getNullableString("location");
            logger.log(Level.FINEST, "Location set by change set: {0}", location);
        } else {
            location = old.getLocation();
            logger.log(Level.FINEST, "Location unchanged: {0}", location);
        }

        ZoneId tz;
        if (cs.hasField("tz")) {
            // The zone travels as its ID string. A null ID clears the zone; an unknown or malformed
            // ID is a FieldParseException.
            tz = cs.getNullableZoneId("tz");
        } else {
            tz = old.getTZ();
        }

        // The new event takes the change set's target record ID, not the old event's ID.
        return new Event(table, cs.getTargetRecordId(), name, location, tz);
    }

    /**
     * Constructs an Event from an insert ChangeSet.
     * 
     * @param table EntityManager used for backend data accessors.
     * @param cs ChangeSet defining the inserted fields.
     * @return Parsed Event instance.
     * @throws UnknownFieldException If the change set contains an unknown field.
     * @throws FieldParseException If any string value can't be parsed correctly.
     */
    public static Event fromInsertChangeSet(EventEntityManager table, ChangeSet cs) throws UnknownFieldException,
            FieldParseException {
        // The name is the only field read without a hasField check.
        String name = cs.getString("name");

        String location;
        // A location or zone absent from an insert leaves that field null; getEffectiveTZ later
        // turns a null zone into the system default.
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

        return new Event(table, cs.getTargetRecordId(), name, location, tz);
    }

    @Override
    public String getLabel() {
        return getName();
    }

    /**
     * @return The name of this AbstractEvent
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return The location of this AbstractEvent
     */
    @Override
    public String getLocation() {
        return location;
    }

    /**
     * @return The time zone of this AbstractEvent, or <code>null</code> if it's the system default.
     */
    @Override
    public ZoneId getTZ() {
        return tz;
    }

    /**
     * Returns an updatable MutableEvent. Changes made to the returned MutableEvent need to be committed.
     * See {@linkplain AbstractMutableEvent#commit()}.
     *
     * @return A modifiable copy of this AbstractEvent
     */
    @Override
    public AbstractMutableEvent update() {
        // The cast is needed because MutableEvent's constructor takes the concrete
        // EventEntityManager. The copy starts with no pending changes and reads through to this
        // event.
        return new MutableEvent((EventEntityManager)getEntityManager(), this);
    }

    /**
     * Deletes this AbstractEvent from the table.
     */
    @Override
    public void delete() throws DatabaseException {
        // Removal goes by record ID through the entity manager, and this object's fields stay as
        // they were.
        getEntityManager().delete(getId());
    }

    /**
     * Gets a String representation of this Event including the name, location, and time zone id.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Event ");
        sb.append(getId());
        sb.append(" Name: ");
        sb.append(getName());
        sb.append(" Location: ");
        sb.append(getLocation());
        sb.append(" Time Zone: ");
        ZoneId tz = getTZ();
        // A missing zone prints as "null", just as an absent name or location does.
        sb.append(tz != null ? tz.getId() : null);
        sb.append(">");
        return sb.toString();
    }

    /**
     * Private, so events are only built by the two change-set factories.
     */
    private Event(EventEntityManager table, RecordID id, String name, String location, ZoneId tz) {
        super(table, id);
        this.name = name;
        this.location = location;
        this.tz = tz;
    }
}
