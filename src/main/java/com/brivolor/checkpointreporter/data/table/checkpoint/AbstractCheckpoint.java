/*
 * Base type for a checkpoint record. Concrete subclasses supply the stored IDs and values, and
 * this class resolves the related stage, location and sightings through the entity manager's
 * database tables. The parent chain is derived bottom-up: the stage is looked up by ID, the
 * division is taken from that stage, and the event from that division. A missing stage therefore
 * makes all three ancestors null. Labels, sort keys and the time zone are recomputed from these
 * lookups on every call, not cached.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.SortKey;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionReferrer;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationReferrer;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.data.table.stage.StageReferrer;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractCheckpoint extends BaseEntity<AbstractCheckpoint> implements DivisionReferrer, LocationReferrer, StageReferrer {
    @Override
    public AbstractEvent getEvent() {
        // Null when the stage lookup failed, in which case the event cannot be reached either.
        AbstractDivision div = getDivision();
        if (div != null) {
            return div.getEvent();
        } else {
            return null;
        }
    }

    @Override
    public AbstractDivision getDivision() {
        AbstractStage stg = getStage();
        if (stg != null) {
            return stg.getDivision();
        } else {
            return null;
        }
    }

    @Override
    public AbstractStage getStage() {
        try {
            // A missing stage row is logged and turned into null instead of letting the lookup
            // exception escape to callers.
            return getEntityManager().getDatabase().getStagesTable().getEntityById(getStageId());
        } catch (EntityNotFoundException ex) {
            Logger.getLogger(AbstractCheckpoint.class.getName()).log(Level.SEVERE, "Missing check-point parent stage?", ex);
            return null;
        }
    }

    @Override
    public BaseEntity<?>[] getPath() {
        return new BaseEntity<?>[] {
            getEvent(),
            getDivision(),
            getStage(),
            this
        };
    }

    @Override
    public AbstractLocation getLocation() {
        try {
            RecordID id = getLocationId();
            if (id == null) {
                return null; // No location set
            }
            return getEntityManager().getDatabase().getLocationsTable().getEntityById(id);
        } catch (EntityNotFoundException ex) {
            Logger.getLogger(AbstractCheckpoint.class.getName()).log(Level.SEVERE, "Missing check-point location?", ex);
            return null;
        }
    }

    /**
     * Asks the entity manager for the IDs listed as this checkpoint's "sightings" children,
     * fetches them from the sightings table in one call, and returns the values of the resulting
     * map.
     */
    public Collection<AbstractSighting> getSightings() throws DatabaseException {
        return this.getDatabase().getSightingsTable().getEntitiesById(
            this.getEntityManager().getChildIDsOf(this.getId(), "sightings")
        ).values();
    }

    abstract public RecordID getStageId();
    abstract public RecordID getLocationId();
    abstract public Integer getOrder();
    abstract public Integer getNumber();
    abstract public Boolean isReported();
    abstract public ZonedDateTime getStartTime();
    abstract public ZonedDateTime getFinishTime();

    @Override
    public String getLabel() {
        return getLabel(true);
    }

    /**
     * Example: number 3, not reported, location named Summit gives "NR Cpt3.Summit". With
     * includeDivision and a division labelled "Div A" it becomes "Div A / NR Cpt3.Summit". A
     * location that cannot be resolved is shown as "Unknown location " followed by its ID.
     */
    public String getLabel(boolean includeDivision) {
        AbstractLocation loc = getLocation();
        StringBuilder label = new StringBuilder();

        if (includeDivision) {
            AbstractDivision div = getDivision();
            label.append(div != null ? div.getLabel() : "Unknown division").append(" / ");
        }
        return label.append(isReported() ? "Cpt" : "NR Cpt")
                .append(getNumber())
                .append(".")
                .append(loc != null ? loc.getName() : "Unknown location " + getLocationId()).toString();
    }

    @Override
    public ZoneId getEffectiveTZ() {
        AbstractLocation loc = getLocation();
        if (loc != null) {
            return loc.getEffectiveTZ();
        }
        // Without a resolvable location the checkpoint falls back to UTC.
        return ZoneId.of("UTC");
    }

    @Override
    public SortKey[] getSortKeys() {
        AbstractStage stg = getStage();
        Integer stgOrder = (stg != null) ? stg.getOrder() : null;
        return SortKey.makeTuple(
            getClass().getCanonicalName(),
            stgOrder,
            getStageId(),
            getOrder(),
            getNumber(),
            getId()
        );
    }

    abstract public AbstractMutableCheckpoint update();
    abstract public void delete() throws DatabaseException;

    public AbstractCheckpoint(TableEntityManager<AbstractCheckpoint> table, RecordID id) {
        super(table, id);
    }
}
