/*
 * Public entry point for the checkpoints table. initTable wires everything in a fixed order: it
 * builds the entity manager and the table, links them, and registers the manager with the
 * database. It then registers the stage and location foreign keys both on the parent tables as
 * downstream maps and on this manager as upstream maps. The stages and locations tables are read
 * from the database at the start, so they must already be set up.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;
import com.brivolor.checkpointreporter.data.table.stage.StagesTable;

public class CheckpointsTable extends Table<AbstractCheckpoint> {
    public static final String TABLE_NAME = "checkpoints";

    public static void initTable(Database db, TableMapperInterface mapper, LogRecordFactory logfile) {
        CheckpointsEntityManager manager = new CheckpointsEntityManager(mapper, logfile);
        CheckpointsTable table = new CheckpointsTable(db, manager);
        StagesTable stagesTable = db.getStagesTable();
        LocationsTable locationsTable = db.getLocationsTable();

        manager.setTable(table);

        db.registerTableEntityManager(manager);

        // Inter-table relations
        CheckpointStageFK stageFK = new CheckpointStageFK(stagesTable, table);
        stagesTable.registerDownstreamFkMap(stageFK);
        manager.registerUpstreamFkMap(stageFK);

        CheckpointLocationFK locationFK = new CheckpointLocationFK(locationsTable, table);
        locationsTable.registerDownstreamFkMap(locationFK);
        manager.registerUpstreamFkMap(locationFK);
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    /**
     * Starts a new checkpoint as a mutable object built from this table's manager alone, with no
     * original checkpoint passed in.
     */
    public AbstractMutableCheckpoint createCheckpoint() {
        return new MutableCheckpoint((CheckpointsEntityManager)getEntityManager());
    }

    /**
     * Private, so tables are only created through initTable.
     */
    private CheckpointsTable(Database db, CheckpointsEntityManager manager) {
        super(db, manager);
    }
}
