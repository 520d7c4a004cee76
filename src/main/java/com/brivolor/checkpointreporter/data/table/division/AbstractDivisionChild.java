package com.brivolor.checkpointreporter.data.table.division;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;

import java.time.ZoneId;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base class for all entities that are children of a division.
 * Provides getEvent() and getDivision() methods for easy access
 * 
 * @param <T> the concrete entity type
 */
public abstract class AbstractDivisionChild<T extends BaseEntity<T>> extends BaseEntity<T> implements DivisionReferrer {

    public AbstractDivisionChild(TableEntityManager<T> table, RecordID id) {
        super(table, id);
    }

    @Override
    public AbstractEvent getEvent() {
        AbstractDivision div = getDivision();
        if (div != null) {
            return div.getEvent();
        } else {
            return null;
        }
    }

    @Override
    public AbstractDivision getDivision() {
        try {
            return getEntityManager().getDatabase()
                .getDivisionsTable()
                .getEntityById(getDivisionId());
        } catch (EntityNotFoundException ex) {
            Logger.getLogger(AbstractDivisionChild.class.getName()).log(Level.SEVERE, "Missing parent division", ex);
            return null;
        }
    }

    
    @Override
    public BaseEntity<?>[] getPath() {
        return new BaseEntity<?>[]{
            getEvent(),
            getDivision(),
            this
        };
    }
    
    
    /**
     * Returns the effective timezone of the child, looking in turn at these inheritance levels:
     * 1. Effective timezone of parent Division
     * 2. No division => "UTC"
     * 
     * @return ZoneID to use for displaying times
     */
    @Override
    public ZoneId getEffectiveTZ() {
        AbstractDivision div = getDivision();
        if (div != null) {
          return div.getEffectiveTZ();
        } else {
            return ZoneId.of("UTC");
        }
    }
    
    
    public abstract RecordID getDivisionId();
}
