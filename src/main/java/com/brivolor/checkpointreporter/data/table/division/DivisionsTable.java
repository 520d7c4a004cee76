/*
 * Builds the divisions table and links it to the event table through the division-to-event foreign
 * key.
 */
package com.brivolor.checkpointreporter.data.table.division;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.event.EventTable;

public class DivisionsTable extends Table<AbstractDivision> {

    public static final String TABLE_NAME = "divisions";

    /**
     * Manager and table reference each other, so setTable must follow construction of the table.
     * The same foreign-key object is registered downstream on the event table and upstream on this
     * manager. The database must already supply its event table.
     */
    public static void initTable(Database db, TableMapperInterface mapper, LogRecordFactory logfile) {
        DivisionsEntityManager manager = new DivisionsEntityManager(mapper, logfile);
        DivisionsTable table = new DivisionsTable(db, manager);
        
        EventTable eventTable = db.getEventTable();
        
        DivisionEventFK eventFk = new DivisionEventFK(eventTable, table);

        manager.setTable(table);
        
        db.registerTableEntityManager(manager);

        eventTable.registerDownstreamFkMap(eventFk);
        manager.registerUpstreamFkMap(eventFk);
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /**
     * Returns an editor with no original, so its commit inserts a new division.
     */
    public AbstractMutableDivision createDivision() {
        return new MutableDivision((DivisionsEntityManager) getEntityManager());
    }

    private DivisionsTable(Database db, DivisionsEntityManager manager) {
        super(db, manager);
    }
}
