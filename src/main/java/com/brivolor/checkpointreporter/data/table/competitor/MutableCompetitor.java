/*
 * Stages edits to one competitor record, either a new insert or an update of an existing immutable
 * competitor, and writes them through a change set on commit. Each field has a pending value and a
 * changed flag. Getters return the pending value only when its flag is set, and otherwise fall
 * back to the original, or to null for a new record. Setters raise the flag only when the value
 * differs from the original, so commit sends just the fields that actually changed.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSetBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZonedDateTime;
import java.util.Objects;

class MutableCompetitor extends AbstractMutableCompetitor {

    /**
     * Snapshot being edited. Null means commit will insert a new record, and each getter and
     * setter checks isNew() before reading it.
     */
    private final AbstractCompetitor existing;
    
    /**
     * Held as an Integer so reset can store null. Once numberChanged is true the value is
     * non-null, because only setNumber(int) raises that flag.
     */
    private Integer number;
    private boolean numberChanged;
    
    private String status;
    private boolean statusChanged;
    
    private String statusReason;
    private boolean statusReasonChanged;
    
    private RecordID division;
    private boolean divisionChanged;
    
    private ZonedDateTime startTime;
    private boolean startTimeChanged;
    
    private ZonedDateTime finishTime;
    private boolean finishTimeChanged;
    
    
    /**
     * Every changed flag starts false, so each getter initially reads straight through to the
     * original's values.
     */
    public MutableCompetitor(CompetitorsEntityManager table, AbstractCompetitor existing) {
        super(table, existing.getId());
        this.existing = existing;
        
        this.number = null;
        this.startTimeChanged = false;
        this.finishTimeChanged = false;
        this.statusChanged = false;
        this.statusReasonChanged = false;
    }
    
    /**
     * With no original kept, every getter returns null until its setter is called, and each setter
     * marks its field changed whatever the value.
     */
    public MutableCompetitor(CompetitorsEntityManager table) {
        super(table, null);
        this.existing = null;
        
        this.number = null;
        this.startTimeChanged = false;
        this.finishTimeChanged = false;
        this.statusChanged = false;
        this.statusReasonChanged = false;
    }

    @Override
    public AbstractCompetitor getOriginal() {
        return existing;
    }

    @Override
    public Integer getNumber() {
        if (isNumberChanged()) {
            return number;
        } else {
            if (isNew()) {
                return null;
            } else {
                return getOriginal().getNumber();
            }
        }
    }

    /**
     * For an existing competitor numbered 7, setNumber(7) leaves the flag false and getNumber
     * still reads 7 from the original, while setNumber(8) raises it. isNew() is tested first, so
     * getOriginal() is never reached for a new record.
     */
    @Override
    public MutableCompetitor setNumber(int number) {
        this.number = number;
        numberChanged = (isNew() || !(getOriginal().getNumber() == number));
        return this;
    }

    /**
     * Reverting is not clearing: the flag drops, so getNumber reads the original again rather than
     * null.
     */
    @Override
    public MutableCompetitor resetNumber() {
        this.number = null;
        numberChanged = false;
        return this;
    }

    @Override
    public boolean isNumberChanged() {
        return numberChanged;
    }
    
    @Override
    public String getStatus() {
        if (isStatusChanged()) {
            return status;
        } else {
            if (isNew()) {
                return null;
            } else {
                return getOriginal().getStatus();
            }
        }
    }

    @Override
    public MutableCompetitor setStatus(String status) {
        this.status = status;
        statusChanged = (isNew() || !(status.equals(getOriginal().getStatus())));
        return this;
    }

    @Override
    public MutableCompetitor resetStatus() {
        this.status = null;
        statusChanged = false;
        return this;
    }

    /**
     * Sets the pending value to null and marks it changed only when the original had a status, so
     * commit writes an empty status. On a new record the flag is set unconditionally.
     */
    @Override
    public AbstractMutableCompetitor clearStatus() {
        this.status = null;
        statusChanged = (isNew() || !(getOriginal().getStatus()==null));
        return this;
    }

    @Override
    public boolean isStatusChanged() {
        return statusChanged;
    }

    @Override
    public String getStatusReason() {
        if (isStatusReasonChanged()) {
            return statusReason;
        } else {
            if (isNew()) {
                return null;
            } else {
                return getOriginal().getStatusReason();
            }
        }
    }

    @Override
    public MutableCompetitor setStatusReason(String statusReason) {
        this.statusReason = statusReason;
        // Objects.equals lets null take part in the comparison, so setStatusReason(null) on a
        // record whose reason is already null leaves the flag false.
        statusReasonChanged = (isNew() || !Objects.equals(statusReason, getOriginal().getStatusReason()));
        return this;
    }

    @Override
    public MutableCompetitor resetStatusReason() {
        this.statusReason = null;
        statusReasonChanged = false;
        return this;
    }

    @Override
    public AbstractMutableCompetitor clearStatusReason() {
        this.statusReason = null;
        statusReasonChanged = (isNew() || !(getOriginal().getStatusReason()==null));
        return this;
    }

    @Override
    public boolean isStatusReasonChanged() {
        return statusReasonChanged;
    }

    @Override
    public RecordID getDivisionId() {
        if (isDivisionChanged()) {
            return division;
        } else {
            if (isNew()) {
                return null;
            } else {
                return getOriginal().getDivisionId();
            }
        }
    }

    @Override
    public MutableCompetitor setDivision(RecordID division) {
        this.division = division;
        divisionChanged = (isNew() || !(division.equals(getOriginal().getDivisionId())));
        return this;
    }

    @Override
    public MutableCompetitor resetDivision() {
        this.division = null;
        divisionChanged = false;
        return this;
    }

    @Override
    public boolean isDivisionChanged() {
        return divisionChanged;
    }

    @Override
    public ZonedDateTime getStartTime() {
        if (isStartTimeChanged()) {
            return startTime;
        } else {
            if (isNew()) {
                return null;
            } else {
                return getOriginal().getStartTime();
            }
        }
    }

    @Override
    public MutableCompetitor setStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
        startTimeChanged = (isNew() || !(startTime.equals(getOriginal().getStartTime())));
        return this;
    }

    @Override
    public MutableCompetitor resetStartTime() {
        this.startTime = null;
        startTimeChanged = false;
        return this;
    }

    @Override
    public AbstractMutableCompetitor clearStartTime() {
        this.startTime = null;
        startTimeChanged = (isNew() || !(getOriginal().getStartTime()==null));
        return this;
    }

    @Override
    public boolean isStartTimeChanged() {
        return startTimeChanged;
    }

    @Override
    public ZonedDateTime getFinishTime() {
        if (isFinishTimeChanged()) {
            return finishTime;
        } else {
            if (isNew()) {
                return null;
            } else {
                return getOriginal().getFinishTime();
            }
        }
    }

    @Override
    public MutableCompetitor setFinishTime(ZonedDateTime finishTime) {
        this.finishTime = finishTime;
        finishTimeChanged = (isNew() || !(finishTime.equals(getOriginal().getFinishTime())));
        return this;
    }

    @Override
    public MutableCompetitor resetFinishTime() {
        this.finishTime = null;
        finishTimeChanged = false;
        return this;
    }

    @Override
    public AbstractMutableCompetitor clearFinishTime() {
        this.finishTime = null;
        finishTimeChanged = (isNew() || !(getOriginal().getFinishTime()==null));
        return this;
    }

    @Override
    public boolean isFinishTimeChanged() {
        return finishTimeChanged;
    }

    @Override
    public AbstractCompetitor commit() throws DatabaseException {
        // Records whether any field went into the change set, so an edit with nothing changed
        // skips the database commit.
        boolean changed = false;
        
        ChangeSetBuilder csb;
        if (existing != null) { // update
            csb = getEntityManager().beginUpdate(getId());
        } else {    // insert
            csb = getEntityManager().beginInsert();
        }
        
        if (isDivisionChanged()) {
            csb.set("division", getDivisionId());
            changed = true;
        }
        if (isNumberChanged()) {
            // intValue() cannot meet null here, since only setNumber(int) raises the number flag.
            csb.set("number", getNumber().intValue());
            changed = true;
        }
        if (isStatusChanged()) {
            // A null pending status, left by clearStatus, is written with the value-less set form
            // instead of passing null as a value.
            if (getStatus() != null) {
                csb.set("status", getStatus());
            } else {
                csb.set("status");
            }
            changed = true;
        }
        if (isStatusReasonChanged()) {
            if (getStatusReason()!= null) {
                csb.set("statusReason", getStatusReason());
            } else {
                csb.set("statusReason");
            }
            changed = true;
        }   
        if (isStartTimeChanged()) {
            if (getStartTime()!= null) {
                csb.set("startTime", getStartTime());
            } else {
                csb.set("startTime");
            }
            changed = true;
        }
        if (isFinishTimeChanged()) {
            if (getFinishTime()!= null) {
                csb.set("finishTime", getFinishTime());
            } else {
                csb.set("finishTime");
            }
            changed = true;
        }
        
        // Returns the untouched original. For a new record with no field set this is null, and the
        // change set begun above is never committed.
        if (!changed) { // escape clause if nothing has been changed
            return existing;
        }
        
        // The caller gets the entity manager's stored copy under the returned id, not this mutable
        // object.
        return ((CompetitorsEntityManager) getEntityManager()).getEntityById(csb.commit());
    }
}
