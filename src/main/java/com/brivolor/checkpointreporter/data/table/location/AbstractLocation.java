/*
 * Read-side view of a location record that belongs to an event, exposing its name, location text
 * and optional time zone. It reaches related checkpoints and sightings through the entity
 * manager's child-ID lists and the database's other tables. Concrete subclasses supply the field
 * values and decide how update and delete behave, so a stored snapshot and an in-progress edit
 * share this navigation and sorting code.
 */
package com.brivolor.checkpointreporter.data.table.location;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.SortKey;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.event.AbstractEventChild;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractMutableSighting;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;

import java.time.ZoneId;
import java.util.Collection;

public abstract class AbstractLocation extends AbstractEventChild<AbstractLocation> {
    public abstract String getName();
    public abstract String getLocation();

    @Override
    public abstract ZoneId getTZ();

    @Override
    public ZoneId getEffectiveTZ() {
        // Falls back to the owning event's effective zone when this location has none, so a
        // location with no zone under an event set to Europe/London reports Europe/London.
        ZoneId tz = getTZ();
        if (tz == null)
            tz = getEvent().getEffectiveTZ();

        return tz;
    }

    public AbstractLocation(TableEntityManager<AbstractLocation> table, RecordID id) {
        super(table, id);
    }

    public Collection<AbstractCheckpoint> getCheckpoints() throws DatabaseException {
        // Fetches the IDs linked to this record under the checkpoints relation, resolves them in
        // the checkpoints table and keeps only the values of the returned map.
        return getDatabase().getCheckpointsTable().getEntitiesById(getEntityManager().getChildIDsOf(getId(),
                "checkpoints")).values();
    }

    public Collection<AbstractSighting> getSightings() throws DatabaseException {
        return getDatabase().getSightingsTable().getEntitiesById(getEntityManager().getChildIDsOf(getId(),
                "sightings")).values();
    }

    public AbstractMutableSighting addSighting() {
        return getDatabase().getSightingsTable().createSighting().setLocation(this);
    }

    @Override
    public SortKey[] getSortKeys() {
        // Orders by concrete class name first, then event, name and location, with the record ID
        // last so otherwise equal locations still sort stably.
        return SortKey.makeTuple(new Object[]{getClass().getCanonicalName(), getEventId(), getName(), getLocation(),
                getId().toString()});
    }

    public abstract AbstractMutableLocation update();
    public abstract void delete() throws DatabaseException;
}
