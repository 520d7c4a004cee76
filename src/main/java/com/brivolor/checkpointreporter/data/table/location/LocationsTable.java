/*
 * Builds and wires the locations table: initTable creates the entity manager and the table, links
 * them, registers the manager with the database and attaches the event foreign key in both
 * directions. The constructor is private, so initTable is the only way this class is instantiated,
 * and createLocation starts a new unsaved location edit.
 */
package com.brivolor.checkpointreporter.data.table.location;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.event.EventTable;

public class LocationsTable extends Table<AbstractLocation> {
    public static final String TABLE_NAME = "locations";

    public static void initTable(Database db, TableMapperInterface mapper, LogRecordFactory logfile) {
        LocationsEntityManager manager = new LocationsEntityManager(mapper, logfile);
        LocationsTable table = new LocationsTable(db, manager);
        EventTable eventTable = db.getEventTable();

        LocationEventFK eventFk = new LocationEventFK(eventTable, table);

        // The table needs the manager at construction, so the link back from manager to table can
        // only be set afterwards.
        manager.setTable(table);
        db.registerTableEntityManager(manager);
        eventTable.registerDownstreamFkMap(eventFk);
        manager.registerUpstreamFkMap(eventFk);
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    public AbstractMutableLocation createLocation() {
        return new MutableLocation((LocationsEntityManager) getEntityManager());
    }

    private LocationsTable(Database db, LocationsEntityManager manager) {
        super(db, manager);
    }
}
