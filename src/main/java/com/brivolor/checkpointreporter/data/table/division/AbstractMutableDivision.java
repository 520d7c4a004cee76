package com.brivolor.checkpointreporter.data.table.division;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

/**
 * Abstract base class for any division entity in mutable state.
 * In particular provides commit() to finalize and store the updated entity,
 * and getOriginal() to return the pre-update state.
 */
public abstract class AbstractMutableDivision extends AbstractDivision {

    public AbstractMutableDivision(TableEntityManager<AbstractDivision> table, RecordID id) {
        super(table, id);
    }

    public abstract AbstractDivision getOriginal();
    
    
    public AbstractMutableDivision setEvent(AbstractEvent event) {
        return setEvent(event.getId());
    }
    
    public abstract AbstractMutableDivision setEvent(RecordID event);
    
    public abstract AbstractMutableDivision resetEvent();
    
    public abstract boolean isEventChanged();
    
    
    
    @Override
    public abstract String getName();
    
    public abstract AbstractMutableDivision setName(String name);
    
    public abstract AbstractMutableDivision resetName();
    
    public abstract boolean isNameChanged();

    /**
     * Already in mutable state, so no new mutable copy is made
     * @return this
     */
    @Override
    public AbstractMutableDivision update() {
        return this;
    }

    /**
     * Throws an exception as entity is locked for edition
     * @throws DatabaseException
     */
    @Override
    public void delete() throws DatabaseException {
        throw new DatabaseException("Entity mutation in progress");
    }

    
    
    public abstract AbstractDivision commit() throws DatabaseException;
    
}
