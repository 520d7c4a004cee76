/*
 * Holds the parts every stored row shares: its record id, the owning entity manager (through which
 * database and table are reached), a per-record logger and a router of database listeners.
 * Subclasses supply the event, path, label and effective time zone, and every time helper here
 * works in that zone. replace hands listeners over to a successor row and announces an update, or
 * a delete when there is no successor. Ordering compares the sort-key tuples element by element.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.core.TimeHelper;
import com.brivolor.checkpointreporter.core.TimeSource;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.logging.Logger;

/**
 * Instance of a row in a Table object
 * This is a base class that holds all the components that are identical regardless of the object being stored,
 * and is extended by the class that has the column accessors.
 */
public abstract class BaseEntity<T extends BaseEntity<T>> implements Comparable<T>, TimeSource, EntityReference {

    private final TableEntityManager<T> tableEntityManager;

    private final RecordID id;
    private final DatabaseEventRouter listenerRouter;
    protected final Logger logger;

    public BaseEntity(TableEntityManager<T> tableEntityManager, RecordID id) {
        // The logger name joins the Table class name, "rec" and the id with no separator; a new
        // row with a null id gets "null" in its name.
        StringBuilder logName = new StringBuilder();
        logName.append(Table.class.getName());
        logName.append("rec");
        logName.append(id);
        this.logger = Logger.getLogger(logName.toString());

        this.tableEntityManager = tableEntityManager;
        this.id = id;
        // Each entity owns its own router, so listeners are per-row and are moved only through
        // replace.
        this.listenerRouter = new DatabaseEventRouter();
    }

    @Override
    public RecordID getId() {
        return this.id;
    }

    public boolean isNew() {
        // A null id marks a row not yet stored.
        return this.getId() == null;
    }

    public Database getDatabase() {
        return this.getEntityManager().getDatabase();
    }

    public TableEntityManager<?> getEntityManager() {
        return this.tableEntityManager;
    }

    public Table<?> getTable() {
        return this.getEntityManager().getTable();
    }

    public abstract AbstractEvent getEvent();

    public abstract BaseEntity<?>[] getPath();

    @Override
    public abstract ZoneId getEffectiveTZ();

    @Override
    public ZoneId getTZ() {
        // getTZ and getEffectiveTZ always agree, since this only delegates.
        return this.getEffectiveTZ();
    }

    @Override
    public ZonedDateTime getTime() {
        // Current wall-clock time expressed in the entity's effective zone.
        return ZonedDateTime.now(this.getEffectiveTZ());
    }

    @Override
    public ZonedDateTime getTime(int year, int month, int day, int hour, int minute, int second, int nsec) {
        return TimeHelper.getDateTime(this.getEffectiveTZ(), year, month, day, hour, minute, second, nsec);
    }

    @Override
    public ZonedDateTime getTime(int year, int month, int day, int hour, int minute, int second, int nsec, boolean dst) {
        return TimeHelper.getDateTime(this.getEffectiveTZ(), year, month, day, hour, minute, second, nsec, dst);
    }

    public void addDatabaseListener(DatabaseEventListener listener) {
        this.listenerRouter.add(listener);
    }

    public void removeDatabaseListener(DatabaseEventListener listener) {
        this.listenerRouter.remove(listener);
    }

    protected void notifyListeners(DatabaseEvent evt) {
        this.listenerRouter.notifyListeners(evt);
    }

    public void replace(BaseEntity<?> replacement) {
        if (replacement != null) {
            // Listeners are copied to the replacement before the update event fires, so a listener
            // reacting to the event already receives later events from the new row.
            replacement.listenerRouter.addAll(this.listenerRouter.getContent());
            this.notifyListeners(DatabaseEvent.update(this.getEntityManager().getTable(), this, replacement));
        } else {
            // A null replacement means the row was removed, so listeners get a delete event.
            this.notifyListeners(DatabaseEvent.delete(this.getEntityManager().getTable(), this));
        }
    }

    @Override
    public String toString() {
        return "<" + this.getClass().getCanonicalName() + " " + this.getId() + ">";
    }

    public abstract String getLabel();

    /**
     * Return a tuple that contains the components to allow an ordering of entities suitable to
     * the type of data
     * @return SortKey[]
     */
    public SortKey[] getSortKeys() {
        // The default key is the canonical class name then the id, so entities group by class and
        // order by id within it.
        return SortKey.makeTuple(this.getClass().getCanonicalName(), this.getId());
    }

    /**
     * Default comparison implementation. Derived classes should implement a sort order suitable for
     * the domain model, preferably using the data types themselves
     */
    @Override
    public int compareTo(T other) {
        if (other instanceof BaseEntity) {
            SortKey[] thisKeys = this.getSortKeys();
            SortKey[] otherKeys = other.getSortKeys();
            // Tuples of different length order the shorter first, e.g. 2 keys against 3 gives -1,
            // before any key is compared.
            if (thisKeys.length != otherKeys.length) {
                return thisKeys.length - otherKeys.length;
            }
            for (int i = 0; i < thisKeys.length; i++) {
                // The first unequal key decides; equal tuples give 0.
                int icmp = thisKeys[i].compareTo(otherKeys[i]);
                if (icmp != 0) {
                    return icmp;
                }
            }
            return 0;
        } else if (other != null) {
            return this.toString().compareTo(other.toString());
        } else {
            // A null argument ranks after this entity.
            return -1;
        }
    }
}
