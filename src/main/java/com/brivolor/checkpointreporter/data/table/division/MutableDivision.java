/*
 * Staging editor for one division, used both to create a division and to change an existing one.
 * Name and event each keep a pending value and a changed flag. Getters prefer the pending value
 * when flagged and otherwise read the original, or give null for a new division. commit() writes
 * only flagged fields through an insert or update change set and returns the stored snapshot.
 */
package com.brivolor.checkpointreporter.data.table.division;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSetBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

class MutableDivision extends AbstractMutableDivision {

    private final AbstractDivision existing;

        /**
         * Pending name, read only while nameChanged is true; resetName clears both.
         */
        private String name;
        private boolean nameChanged;
        
        private RecordID event;
        private boolean eventChanged;
        
    public MutableDivision(DivisionsEntityManager table, AbstractDivision existing) {
        super(table, existing.getId());
        this.existing = existing;
    }
    public MutableDivision(DivisionsEntityManager table) {
        super(table, null);
        this.existing = null;
    }

    /**
     * For an existing division the label is the original's full toString text, not just its name.
     */
    @Override
    public String getLabel() {
        if (isNew()) {
            return "New Division";
        } else {
            return getOriginal().toString();
        }
    }
    
    @Override
    public AbstractDivision getOriginal() {
        return existing;
    }

    
    
    @Override
    public String getName() {
        if (isNameChanged()) {
            return name;
        } else {
            if (isNew()) {
                return null;
            } else {
                return getOriginal().getName();
            }
        }
    }

    @Override
    public MutableDivision setName(String name) {
        this.name = name;
        // On a new division any call marks the name changed. On an existing one, setting the
        // current name again leaves the flag false, so commit leaves the name out.
        nameChanged = (isNew() || !(name.equals(getOriginal().getName())));
        return this;
    }

    @Override
    public MutableDivision resetName() {
        this.name = null;
        nameChanged = false;
        return this;
    }

    @Override
    public boolean isNameChanged() {
        return nameChanged;
    }
    
    
    
    
    @Override
    public RecordID getEventId() {
        if (isEventChanged()) {
            return event;
        } else {
            if (isNew()) {
                return null;
            } else {
                return getOriginal().getEventId();
            }
        }
    }

    @Override
    public MutableDivision setEvent(RecordID event) {
        this.event = event;
        // Compares against the original's event id the same way as setName, so reassigning the
        // same event is not recorded as a change.
        eventChanged = (isNew() || !(event.equals(getOriginal().getEventId())));
        return this;
    }

    @Override
    public MutableDivision resetEvent() {
        this.event = null;
        eventChanged = false;
        return this;
    }

    @Override
    public boolean isEventChanged() {
        return eventChanged;
    }



    @Override
    public AbstractDivision commit() throws DatabaseException {
        boolean changed = false;
        
        ChangeSetBuilder csb;
        if (existing != null) { // update
            csb = getEntityManager().beginUpdate(getId());
        } else {    // insert
            csb = getEntityManager().beginInsert();
        }
        
        // Only flagged fields are added, so an update change set carries just the fields that
        // differ from the original.
        if (isEventChanged()) {
            csb.set("event", getEventId());
            changed = true;
        }
        if (isNameChanged()) {
            csb.set("name", getName());
            changed = true;
        }     
        
        // With no flagged field the original is returned without committing; for a new division
        // that is null.
        if (!changed) { // escape clause if nothing has been changed
            return existing;
        }
        
        // The change-set commit yields the record id, which is looked up again so the caller gets
        // the stored immutable division.
        return ((DivisionsEntityManager) getEntityManager()).getEntityById(csb.commit());
    }
}
