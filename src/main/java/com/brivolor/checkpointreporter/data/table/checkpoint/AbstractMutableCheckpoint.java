/*
 * Editable form of a checkpoint. For each stored field it offers a setter, a reset and a changed
 * flag, and every setter returns the object so calls can be chained. Edits end with commit(),
 * which yields an immutable checkpoint; until then delete() is refused.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;

import java.time.ZoneId;
import java.time.ZonedDateTime;

public abstract class AbstractMutableCheckpoint extends AbstractCheckpoint {
    abstract public AbstractCheckpoint getOriginal();
    /**
     * Convenience overload that passes only the stage's ID on to the abstract setter; the location
     * overload below does the same with the location's ID.
     */
    public AbstractMutableCheckpoint setStage(AbstractStage stage) {
        return setStage(stage.getId());
    }
    abstract public AbstractMutableCheckpoint setStage(RecordID stageId);
    abstract public AbstractMutableCheckpoint resetStage();
    abstract public boolean isStageChanged();
    public AbstractMutableCheckpoint setLocation(AbstractLocation location) {
        return setLocation(location.getId());
    }
    abstract public AbstractMutableCheckpoint setLocation(RecordID locationId); 
    abstract public AbstractMutableCheckpoint resetLocation();
    abstract public boolean isLocationChanged();
    abstract public AbstractMutableCheckpoint setOrder(int order);
    abstract public AbstractMutableCheckpoint resetOrder();
    abstract public boolean isOrderChanged();
    abstract public AbstractMutableCheckpoint setNumber(int number);
    abstract public AbstractMutableCheckpoint resetNumber();
    abstract public boolean isNumberChanged();
    abstract public AbstractMutableCheckpoint setIsReported(boolean reported);
    abstract public AbstractMutableCheckpoint resetIsReported();
    abstract public boolean isIsReportedChanged();
    /**
     * Stamps the start time with the current instant in UTC; the no-argument finish-time setter
     * below does the same for the finish time.
     */
    public AbstractMutableCheckpoint setStartTime() {
        return setStartTime(ZonedDateTime.now(ZoneId.of("UTC")));
    }
    abstract public AbstractMutableCheckpoint setStartTime(ZonedDateTime startTime);
    abstract public AbstractMutableCheckpoint clearStartTime();
    abstract public AbstractMutableCheckpoint resetStartTime();
    abstract public boolean isStartTimeChanged();
    public AbstractMutableCheckpoint setFinishTime() {
        return setFinishTime(ZonedDateTime.now(ZoneId.of("UTC")));
    }
    abstract public AbstractMutableCheckpoint setFinishTime(ZonedDateTime finishTime);
    abstract public AbstractMutableCheckpoint clearFinishTime();
    abstract public AbstractMutableCheckpoint resetFinishTime();
    abstract public boolean isFinishTimeChanged();

    @Override
    public AbstractMutableCheckpoint update() {
        return this;
    }

    @Override
    public void delete() throws DatabaseException {
        throw new DatabaseException("Entity mutation in progress");
    }

    abstract public AbstractCheckpoint commit() throws DatabaseException;

    public AbstractMutableCheckpoint(TableEntityManager<AbstractCheckpoint> table, RecordID id) {
        super(table, id);
    }
}
