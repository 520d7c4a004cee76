/*
 * Defines the read side of a sighting: abstract getters for the stored IDs, numbers, times,
 * comment and sent flag, plus logic that resolves those IDs into related entities through the
 * database's location, checkpoint and competitor tables. Related entities are derived in a fixed
 * order of preference, and a missing row yields null rather than an exception. The display
 * strings, sort keys and time zone are built on these lookups. The isSame methods compare two
 * sightings field by field on their raw values.
 */
package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.SortKey;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointReferrer;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorReferrer;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionReferrer;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationReferrer;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.data.table.stage.StageReferrer;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Objects;

public abstract class AbstractSighting extends BaseEntity<AbstractSighting>
        implements DivisionReferrer, StageReferrer, LocationReferrer, CheckpointReferrer, CompetitorReferrer {

    public AbstractSighting(TableEntityManager<AbstractSighting> table, RecordID id) {
        super(table, id);
    }

    @Override
    public AbstractEvent getEvent() {
        // The location is tried first, and the competitor's event is used only when no location
        // resolves; null results when neither does.
        AbstractLocation loc = getLocation();
        if (loc != null) {
            return loc.getEvent();
        }

        AbstractCompetitor cmp = getCompetitor();
        if (cmp != null) {
            return cmp.getEvent();
        }

        return null;
    }

    @Override
    public AbstractDivision getDivision() {
        // Division comes from the checkpoint when one resolves, otherwise from the competitor.
        AbstractCheckpoint cpt = getCheckpoint();
        if (cpt != null) {
            return cpt.getDivision();
        }

        AbstractCompetitor cmp = getCompetitor();
        if (cmp != null) {
            return cmp.getDivision();
        }

        return null;
    }

    @Override
    public AbstractLocation getLocation() {
        RecordID id = getLocationId();
        if (id == null) {
            return null;
        }

        // A location ID whose row is missing from the table gives null, so callers see the same
        // result as for no location at all.
        try {
            return getDatabase().getLocationsTable().getEntityById(id);
        } catch (EntityNotFoundException ex) {
            return null;
        }
    }

    @Override
    public BaseEntity<?>[] getPath() {
        // Either of the first two elements can be null when the event or location does not
        // resolve.
        return new BaseEntity<?>[]{getEvent(), getLocation(), this};
    }

    @Override
    public AbstractStage getStage() {
        // Stage is reachable only through a resolved checkpoint, so a sighting with only a
        // checkpoint number has no stage.
        AbstractCheckpoint cpt = getCheckpoint();
        if (cpt != null) {
            return cpt.getStage();
        }
        return null;
    }

    @Override
    public AbstractCheckpoint getCheckpoint() {
        if (getCheckpointId() != null) {
            try {
                return getDatabase().getCheckpointsTable().getEntityById(getCheckpointId());
            } catch (EntityNotFoundException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the location text in three cases. A checkpoint ID gives "Checkpoint: " and its label.
     * A bare checkpoint number, say 5 at a location labelled Ridge, gives "Checkpoint 5? at
     * Ridge", with the question mark showing that only a number was given. Otherwise the location
     * label is shown. Unresolved IDs print as "Unknown ..." followed by the ID.
     */
    public String getLocationStr() {
        if (getCheckpointId() != null) {
            AbstractCheckpoint cpt = getCheckpoint();
            return "Checkpoint: " + (cpt != null ? cpt.getLabel() : "Unknown Checkpoint " + getCheckpointId());
        } else if (getCheckpointNumber() != null) {
            AbstractLocation loc = getLocation();
            return "Checkpoint " + getCheckpointNumber() + "? at "
                    + (loc != null ? loc.getLabel() : "Unknown Location " + getLocationId());
        } else {
            AbstractLocation loc = getLocation();
            if (loc != null) {
                return "Location: " + getLocation().getLabel();
            } else {
                return "Unknown Location " + getLocationId();
            }
        }
    }

    @Override
    public AbstractCompetitor getCompetitor() {
        if (getCompetitorId() != null) {
            try {
                return getDatabase().getCompetitorsTable().getEntityById(getCompetitorId());
            } catch (EntityNotFoundException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Follows the same pattern for competitors: a resolved label, "Unknown Competitor" with the
     * ID, a bare number such as 42 shown as "42?", or null when no competitor is given at all.
     */
    public String getCompetitorStr() {
        if (getCompetitorId() != null) {
            AbstractCompetitor cmp = getCompetitor();
            return cmp != null ? cmp.getLabel() : "Unknown Competitor " + getCompetitorId();
        } else if (getCompetitorNumber() != null) {
            return getCompetitorNumber().toString() + "?";
        } else {
            return null;
        }
    }

    public abstract ZonedDateTime getActualDateTime();

    public abstract ZonedDateTime getReportedDateTime();

    public abstract Integer getCompetitorNumber();

    public abstract Integer getCheckpointNumber();

    public abstract String getComment();

    public abstract Boolean isSent();

    public abstract RecordID getCompetitorId();

    public abstract RecordID getCheckpointId();

    public abstract RecordID getLocationId();

    @Override
    public ZoneId getEffectiveTZ() {
        // Without a resolvable location the zone falls back to UTC.
        AbstractLocation loc = getLocation();
        if (loc != null) {
            return loc.getEffectiveTZ();
        } else {
            return ZoneId.of("UTC");
        }
    }

    @Override
    public SortKey[] getSortKeys() {
        AbstractCompetitor cmp = getCompetitor();
        Integer cmpNum;
        if (cmp != null) {
            cmpNum = cmp.getNumber();
        } else {
            cmpNum = getCompetitorNumber();
        }

        AbstractCheckpoint cpt = getCheckpoint();
        Integer cptNum;
        if (cpt != null) {
            cptNum = cpt.getNumber();
        } else {
            cptNum = getCheckpointNumber();
        }

        return SortKey.makeTuple(new Object[]{getClass().getCanonicalName(), getActualDateTime(), getLocationId(),
                cmpNum, cptNum, getId()});
    }

    public boolean isSameLocation(AbstractSighting other) {
        // Compares raw IDs and numbers with Objects.equals, so two nulls match, and an ID never
        // matches a bare number naming the same checkpoint.
        if (!Objects.equals(getLocationId(), other.getLocationId())) {
            return false;
        }
        if (!Objects.equals(getCheckpointId(), other.getCheckpointId())) {
            return false;
        }
        if (!Objects.equals(getCheckpointNumber(), other.getCheckpointNumber())) {
            return false;
        }
        return true;
    }

    public boolean isSameCompetitor(AbstractSighting other) {
        if (!Objects.equals(getCompetitorId(), other.getCompetitorId())) {
            return false;
        }
        if (!Objects.equals(getCompetitorNumber(), other.getCompetitorNumber())) {
            return false;
        }
        return true;
    }

    public boolean isSameActualDateTime(AbstractSighting other) {
        // Compares instants to the millisecond, so the same moment in different zones matches and
        // sub-millisecond differences are ignored; both actual times must be non-null.
        return getActualDateTime().toInstant().toEpochMilli() == other.getActualDateTime().toInstant().toEpochMilli();
    }

    public boolean isSameReportedDateTime(AbstractSighting other) {
        ZonedDateTime thisTime = getReportedDateTime();
        ZonedDateTime otherTime = other.getReportedDateTime();

        // Reported time may be absent: two missing times match, and a missing time never matches a
        // present one.
        if (thisTime == null) {
            return otherTime == null;
        } else if (otherTime == null) {
            return false;
        } else {
            return thisTime.toInstant().toEpochMilli() == otherTime.toInstant().toEpochMilli();
        }
    }

    public abstract AbstractMutableSighting update();

    public abstract void delete() throws DatabaseException;
}
