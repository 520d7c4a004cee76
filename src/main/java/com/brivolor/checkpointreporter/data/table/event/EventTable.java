/*
 * Exposes a database's event table and wires it up. initTable creates the entity manager, builds
 * the table around it, points the manager back at the table and registers the manager with the
 * database. The table names itself "event" and hands out MutableEvent instances with no original,
 * whose commit inserts a new record.
 */
package com.brivolor.checkpointreporter.data.table.event;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;

import java.util.logging.Logger;

/**
 * Table front-end for Event records in the {@value #TABLE_NAME} table in a Database.
 * @see com.brivolor.checkpointreporter.data.table.Table
 * @see com.brivolor.checkpointreporter.data.table.BaseEntity
 * @see AbstractEvent
 */
public class EventTable extends Table<AbstractEvent> {

    public static final String TABLE_NAME = "event";

    /**
     * Factory method. Initializes an EventTable and registers its entity manager with the Database.
     *
     * @param db Database that the EventTable will be connected to.
     * @param mapper TableMapper for handling index records.
     * @param logfile Table modification logger.
     */
    public static void initTable(Database db, TableMapperInterface mapper, LogRecordFactory logfile) {
        EventEntityManager manager = new EventEntityManager(mapper, logfile);
        EventTable table = new EventTable(db, manager);
        // The manager and the table refer to each other, so the back reference is set once both
        // exist and before the manager is registered.
        manager.setTable(table);

        db.registerTableEntityManager(manager);
    }

    private EventTable(Database db, EventEntityManager manager) {
        super(db, manager);
        logger = Logger.getLogger(Table.class.getName());
    }

    @Override
    public String getName() { return TABLE_NAME; }

    /**
     * Creates an AbstractMutableEvent that can be committed to this EventTable.
     * 
     * @return An AbstractMutableEvent.
     */
    public AbstractMutableEvent createEvent() {
        // The event has no original, so its commit goes through beginInsert.
        return new MutableEvent((EventEntityManager)getEntityManager());
    }
}
