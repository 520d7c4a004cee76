/*
 * Editing contract for a location. Each field has a setter, a reset that drops the pending edit
 * and a changed flag, and commit turns the pending edits into a stored location. Setters return
 * the mutable object so edits can be chained before commit.
 */
package com.brivolor.checkpointreporter.data.table.location;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZoneId;

public abstract class AbstractMutableLocation extends AbstractLocation {
    public AbstractMutableLocation(TableEntityManager<AbstractLocation> table, RecordID id) {
        super(table, id);
    }

    public abstract AbstractLocation getOriginal();

    public AbstractMutableLocation setEvent(AbstractEvent event) {
        return setEvent(event.getId());
    }

    public abstract AbstractMutableLocation setEvent(RecordID event);
    public abstract AbstractMutableLocation resetEvent();
    public abstract boolean isEventChanged();

    public abstract AbstractMutableLocation setName(String name);
    public abstract AbstractMutableLocation resetName();
    public abstract boolean isNameChanged();

    public abstract AbstractMutableLocation setLocation(String location);
    public abstract AbstractMutableLocation resetLocation();
    public abstract AbstractMutableLocation clearLocation();
    public abstract boolean isLocationChanged();

    public abstract AbstractMutableLocation setTZ(ZoneId tz);
    /**
     * ZoneId.of throws a DateTimeException for a name it cannot resolve, so a bad zone string
     * fails here rather than at commit.
     */
    public AbstractMutableLocation setTZ(String name) { return setTZ(ZoneId.of(name)); }
    public abstract AbstractMutableLocation clearTZ();
    public abstract AbstractMutableLocation resetTZ();
    public abstract boolean isTZChanged();

    @Override
    public AbstractMutableLocation update() {
        // This is already an edit in progress, so further editing continues on the same object.
        return this;
    }

    @Override
    public void delete() throws DatabaseException {
        // Deleting mid-edit is refused; delete through the stored original instead.
        throw new DatabaseException("Entity mutation in progress");
    }

    public abstract AbstractLocation commit() throws DatabaseException;
}
