/*
 * Contract for competitor change-set builders, giving each field a set, a reset that drops a
 * staged change and a changed-flag query, plus a clear that stages null for the nullable fields.
 * The int-based and no-argument time setters convert through the inherited getTime before
 * delegating to the abstract ZonedDateTime setters. A builder is itself an AbstractCompetitor, so
 * the inherited mark methods work on it too: update() returns the same builder, and they stage
 * onto it and commit it.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZonedDateTime;

/**
 * Acts as a change-set builder for modifying {@link AbstractCompetitor} entities.  The immutable implementation {@link
 * Competitor} creates instances of this class for changes to an existing {@link AbstractCompetitor} (returned by {@link
 * AbstractCompetitor#update()}); {@link CompetitorsTable#createCompetitor()} creates them for insertions.
 */
public abstract class AbstractMutableCompetitor
            extends AbstractCompetitor {
    public AbstractMutableCompetitor(final TableEntityManager<AbstractCompetitor> table, final RecordID id) {
        super(table, id);
    }
    
    /**
     * Per the commit contract below, null marks a builder for a new row.
     */
    public abstract AbstractCompetitor getOriginal();
    
    public AbstractMutableCompetitor setDivision(final AbstractDivision division) {
        // Only the division's id is kept; the entity itself is not held.
        return this.setDivision(division.getId());
    }
    
    public abstract AbstractMutableCompetitor setDivision(final RecordID division);
    
    public abstract AbstractMutableCompetitor resetDivision();
    
    public abstract boolean isDivisionChanged();
    
    public abstract AbstractMutableCompetitor setNumber(final int number);
    
    public abstract AbstractMutableCompetitor resetNumber();
    
    public abstract boolean isNumberChanged();
    
    public abstract AbstractMutableCompetitor setStatus(final String status);
    
    public abstract AbstractMutableCompetitor resetStatus();
    
    public abstract AbstractMutableCompetitor clearStatus();
    
    public abstract boolean isStatusChanged();
    
    public abstract AbstractMutableCompetitor setStatusReason(final String reason);
    
    public abstract AbstractMutableCompetitor resetStatusReason();
    
    public abstract AbstractMutableCompetitor clearStatusReason();
    
    public abstract boolean isStatusReasonChanged();
    
    public AbstractMutableCompetitor setStartTime() {
        // Takes its value from getTime() with no arguments, then goes through the same
        // ZonedDateTime setter as an explicit time.
        return this.setStartTime(this.getTime());
    }
    
    public AbstractMutableCompetitor setStartTime(final int year, final int month, final int day,
                                                  final int hour, final int minute, final int second, final int nsec) {
        // The seven components are turned into a ZonedDateTime by getTime before delegating.
        return this.setStartTime(this.getTime(year, month, day, hour, minute, second, nsec));
    }
    
    public abstract AbstractMutableCompetitor setStartTime(final ZonedDateTime startTime);
    
    public abstract AbstractMutableCompetitor clearStartTime();
    
    public abstract AbstractMutableCompetitor resetStartTime();
    
    public abstract boolean isStartTimeChanged();
    
    public AbstractMutableCompetitor setFinishTime() {
        // Mirrors setStartTime(): the value comes from getTime() with no arguments.
        return this.setFinishTime(this.getTime());
    }
    
    public AbstractMutableCompetitor setFinishTime(final int year, final int month, final int day,
                                                   final int hour, final int minute, final int second, final int nsec) {
        return this.setFinishTime(this.getTime(year, month, day, hour, minute, second, nsec));
    }
    
    public abstract AbstractMutableCompetitor setFinishTime(final ZonedDateTime finishTime);
    
    public abstract AbstractMutableCompetitor clearFinishTime();
    
    public abstract AbstractMutableCompetitor resetFinishTime();
    
    public abstract boolean isFinishTimeChanged();
    
    /**
     * Writes the changes made with the {@link AbstractMutableCompetitor} to the underlying table, either creating a new
     * row (if {@link #getOriginal()} returns {@code null}) or updating an existing row, creating and returning a new
     * {@link AbstractCompetitor} corresponding to this new row or changed row.
     *
     * @return The new or updated {@link AbstractCompetitor} object.
     *
     * @throws DatabaseException if there are any database problems.
     */
    public abstract AbstractCompetitor commit()
                throws DatabaseException;
    
    @Override
    public AbstractMutableCompetitor update() {
        // Already mutating, so don't do anything
        return this;
    }
    
    /**
     * Mutable {@link AbstractCompetitor} objects do not handle deletion changes (you must first call {@link
     * #commit()}).
     *
     * @throws DatabaseException always throws this.
     */
    @Override
    public void delete()
                throws DatabaseException {
        // A builder never deletes; commit first, then call delete on the entity that commit
        // returns.
        throw new DatabaseException("Entity mutation in progress");
    }
}
