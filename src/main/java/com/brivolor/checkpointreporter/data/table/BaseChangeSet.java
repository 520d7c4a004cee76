/*
 * Gives ChangeSet implementations a default in which no field exists: each typed accessor throws
 * UnknownFieldException, hasField answers false and the field-name set is empty. The nullable,
 * time-zone and zone-id variants are built only from isNull, getNullableString and the typed
 * getters. A subclass that overrides isNull and those getters gets every variant for free. An
 * unknown field surfaces from isNull before any typed getter runs.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Set;
import java.util.TreeSet;

/**
 * ChangeSet base that doesn't allow for field data access, and implements the convenience
 * methods on top of the basic accessors, so we've minimal interface overhead.
 */
public abstract class BaseChangeSet implements ChangeSet {
    @Override
    public boolean hasField(String fname) {
        return false;
    }

    @Override
    public boolean hasNotNullField(String fname) {
        try {
            // The && short-circuits, so isNull runs only for fields hasField reports. The catch
            // below covers a subclass whose isNull still throws for such a field, so this method
            // answers false rather than throwing.
            return this.hasField(fname) && !this.isNull(fname);
        } catch (UnknownFieldException ex) {
            return false;
        }
    }

    @Override
    public Set<String> getFieldNames() {
        // A new empty set is built on each call, so callers share no state through it; TreeSet
        // keeps any names a subclass adds in sorted order.
        return new TreeSet<>();
    }

    @Override
    public boolean isNull(String fname) throws UnknownFieldException {
        throw new UnknownFieldException(fname);
    }

    @Override
    public boolean getBoolean(String fname) throws UnknownFieldException, FieldParseException {
        throw new UnknownFieldException(fname);
    }

    @Override
    public Boolean getNullableBoolean(String fname) throws UnknownFieldException, FieldParseException {
        // isNull is consulted first, and here it throws UnknownFieldException, so an unknown field
        // raises rather than yielding null; the same pattern holds for every nullable getter
        // below.
        if (!this.isNull(fname)) {
            return this.getBoolean(fname);
        } else {
            return null;
        }
    }

    @Override
    public ZonedDateTime getDateTime(String fname) throws UnknownFieldException, FieldParseException {
        throw new UnknownFieldException(fname);
    }

    @Override
    public ZonedDateTime getDateTime(String fname, ZoneId tz) throws UnknownFieldException, FieldParseException {
        // withZoneSameInstant keeps the instant and changes only the zone, e.g. 12:00Z viewed in
        // +01:00 becomes 13:00+01:00.
        return this.getDateTime(fname).withZoneSameInstant(tz);
    }

    @Override
    public ZonedDateTime getNullableDateTime(String fname) throws UnknownFieldException, FieldParseException {
        if (!this.isNull(fname)) {
            return this.getDateTime(fname);
        } else {
            return null;
        }
    }

    @Override
    public ZonedDateTime getNullableDateTime(String fname, ZoneId tz) throws UnknownFieldException, FieldParseException {
        if (!this.isNull(fname)) {
            // This converts the one-argument getDateTime result directly, so an override of the
            // two-argument getDateTime is not used by this method.
            return this.getDateTime(fname).withZoneSameInstant(tz);
        } else {
            return null;
        }
    }

    @Override
    public ZoneId getNullableZoneId(String fname) throws UnknownFieldException, FieldParseException {
        // A null field yields a null zone without any parsing.
        String id = this.getNullableString(fname);
        if (id == null) {
            return null;
        }
        try {
            // ZoneId.of accepts region ids and offset forms; both a malformed id and an unknown
            // region raise DateTimeException.
            return ZoneId.of(id);
        } catch (DateTimeException ex) {
            // The DateTimeException is not attached, so callers see only the field name and the
            // expected type.
            throw new FieldParseException(fname, "time zone");
        }
    }

    @Override
    public int getInteger(String fname) throws UnknownFieldException, FieldParseException {
        throw new UnknownFieldException(fname);
    }

    @Override
    public Integer getNullableInteger(String fname) throws UnknownFieldException, FieldParseException {
        if (!this.isNull(fname)) {
            return this.getInteger(fname);
        } else {
            return null;
        }
    }

    @Override
    public String getString(String fname) throws UnknownFieldException, FieldParseException {
        throw new UnknownFieldException(fname);
    }

    @Override
    public String getNullableString(String fname) throws UnknownFieldException, FieldParseException {
        if (!this.isNull(fname)) {
            return this.getString(fname);
        } else {
            return null;
        }
    }

    @Override
    public RecordID getRecordId(String fname) throws UnknownFieldException, FieldParseException {
        throw new UnknownFieldException(fname);
    }

    @Override
    public RecordID getNullableRecordId(String fname) throws UnknownFieldException, FieldParseException {
        if (!this.isNull(fname)) {
            return this.getRecordId(fname);
        } else {
            return null;
        }
    }
}
