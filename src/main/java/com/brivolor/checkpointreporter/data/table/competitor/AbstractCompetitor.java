/*
 * Base for competitor entities, defining status values, the display label, sighting lookup and the
 * race state transitions. Each mark method obtains a builder from update(), stages the new times
 * and status on it, and commits, returning the entity produced by that commit. Sighting methods go
 * through the entity manager's child links named "sightings" and then load the matching rows from
 * the sightings table. Subclasses supply the field getters plus update and delete.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.SortKey;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivisionChild;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An entity representing a racing competitor in the table.  Provides concrete implementations of some helper functions,
 * and abstract getters for the various fields of the {@link CompetitorsTable}.  Concrete implementations (such as {@link
 * Competitor}) are expected to be immutable.
 */
public abstract class AbstractCompetitor
            extends AbstractDivisionChild<AbstractCompetitor> {
    /**
     * Values stored in the status field; createCompetitor stages NEW, and the mark methods below
     * move between the other three.
     */
    public static final String STATUS_NEW = "NEW";
    public static final String STATUS_ACTIVE = "ACTIVE";
    public static final String STATUS_FINISHED = "FINISHED";
    public static final String STATUS_ELIMINATED = "ELIMINATED";
    
    public AbstractCompetitor(final TableEntityManager<AbstractCompetitor> table, final RecordID id) {
        super(table, id);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel() {
        // The label with no arguments always includes the division prefix when a division is
        // linked.
        return this.getLabel(true);
    }
    
    /**
     * Get the competitor label to display.  If {@code includeDivision} is {@code true} and the competitor is linked to
     * a {@link AbstractDivision}, the label begins with the division label in square brackets, followed by the
     * competitor number.
     *
     * @param includeDivision Set to {@code true} to prefix the label with {@code [<division-label>] }.
     *
     * @return The label string.
     */
    public String getLabel(final boolean includeDivision) {
        if (includeDivision) {
            final AbstractDivision div = this.getDivision();
            if (div != null) {
                // With a division labelled "Open" and number 42 the label is "[Open] 42".
                return "[" + this.getDivision().getLabel() + "] " + this.getLabel(false);
            }
        }
        
        // Reached without a division prefix: number 42 gives "42", and no number gives the fixed
        // fallback text.
        if (this.getNumber() != null) {
            return this.getNumber().toString();
        }
        else {
            return "Unknown Competitor";
        }
    }
    
    public boolean hasBeenSeen() {
        // Asks the entity manager whether any "sightings" child links exist for this id, without
        // loading the sighting rows.
        return this.getEntityManager().haveChildrenOf(this.getId(), "sightings");
    }
    
    public Collection<AbstractSighting> getSightings(final boolean sorted)
                throws DatabaseException {
        // Collects the ids linked under "sightings", loads them in a single call, and takes the
        // values of the returned map, so the unsorted order is whatever that map yields.
        Collection<AbstractSighting> result =
                    this.getDatabase().getSightingsTable().getEntitiesById(this.getEntityManager().getChildIDsOf(this.getId(),
                                                                                                                 "sightings")).values();
        if (sorted) {
            // Copied into a list because a map's values view cannot be sorted in place;
            // SightingSorter decides the order.
            final ArrayList<AbstractSighting> list = new ArrayList<>(result);
            list.sort(new SightingSorter());
            result = list;
        }
        return result;
    }
    
    public Collection<AbstractSighting> getSightings()
                throws DatabaseException {
        return this.getSightings(false);
    }
    
    /**
     * Get the race number assigned to this competitor.
     *
     * @return The race number.
     */
    public abstract Integer getNumber();
    
    /**
     * Get the current status of the competitor.
     *
     * @return One of {@link #STATUS_NEW}, {@link #STATUS_ACTIVE}, {@link #STATUS_FINISHED}, or {@link
     * #STATUS_ELIMINATED}.
     */
    public abstract String getStatus();

    /**
     * Get a human-entered final-status explanation for the competitor.
     *
     * @return The human-entered explanation, or {@code null} if none was given.
     */
    public abstract String getStatusReason();
    
    /**
     * Get the time at which the competitor was marked as starting the race.
     *
     * @return The competitor start time, or {@code null} if the competitor has not been started.
     */
    public abstract ZonedDateTime getStartTime();
    
    /**
     * Get the time at which the competitor was marked as finishing (or dropping out) of the race.
     *
     * @return The competitor finish or dropout time, or {@code null} if the competitor has not been marked as done.
     */
    public abstract ZonedDateTime getFinishTime();
    
    public AbstractCompetitor markActive(final ZonedDateTime time)
                throws DatabaseException {
        // Three cases: not yet started sets the start time and ACTIVE; started and finished or
        // eliminated clears the finish time and reason and sets ACTIVE, keeping the first start
        // time and ignoring the time argument; started and still running writes nothing and
        // returns this.
        if (this.getStartTime() == null) {
            // Not started yet, so set the start time
            return this.<AbstractCompetitor>update().setStartTime(time).setStatus(STATUS_ACTIVE).commit();
        }
        else if (this.getFinishTime() != null) {
            // Already started, so clear finish time and change status back to active
            return this.<AbstractCompetitor>update().clearFinishTime().clearStatusReason().setStatus(STATUS_ACTIVE).commit();
        }
        return this;
    }
    
    public AbstractCompetitor markFinished(final ZonedDateTime time)
                throws DatabaseException {
        // Overwrites any earlier finish time and leaves the start time and status reason
        // unchanged.
        return this.<AbstractCompetitor>update().setFinishTime(time).setStatus(STATUS_FINISHED).commit();
    }
    
    public AbstractCompetitor markEliminated(final ZonedDateTime time, final String reason)
                throws DatabaseException {
        // Differs from markFinished only in the status value and in also storing the reason, which
        // markActive later clears.
        return this.<AbstractCompetitor>update().setFinishTime(time).setStatus(STATUS_ELIMINATED).setStatusReason(reason).commit();
    }
    
    @Override
    public SortKey[] getSortKeys() {
        // Ordered by the tuple of class name, division id, number and id, so two competitors with
        // the same number in one division are ordered by id.
        return SortKey.makeTuple(new Object[]{this.getClass().getCanonicalName(), this.getDivisionId(), this.getNumber(), this.getId()});
    }
    
    /**
     * Returns a database change-set builder (in the form of a {@link AbstractMutableCompetitor} object) to modify this
     * competitor entity.  The returned builder points to this competitor, so {@link AbstractMutableCompetitor#getId()}
     * will be the same as {@link #getId()}.
     *
     * @return The change-set builder for the competitor.
     */
    public abstract AbstractMutableCompetitor update();
    
    /**
     * Deletes the {@link AbstractCompetitor} from the database.
     *
     * @throws DatabaseException if the deletion fails.
     */
    public abstract void delete()
                throws DatabaseException;
}
