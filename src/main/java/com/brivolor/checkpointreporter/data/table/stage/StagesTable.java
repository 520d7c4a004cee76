/*
 * Public entry point to the stages table: initTable wires the manager, the table and the division
 * foreign key into the database, and createStage starts a new stage edit.
 */
package com.brivolor.checkpointreporter.data.table.stage;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;

public class StagesTable extends Table<AbstractStage> {
    public static final String TABLE_NAME = "stages";

    public static void initTable(Database db, TableMapperInterface mapper, LogRecordFactory logfile) {
        // The manager is built first because the table constructor needs it; setTable then links
        // the manager back to the table.
        StagesEntityManager manager = new StagesEntityManager(mapper, logfile);
        StagesTable table = new StagesTable(db, manager);
        // Relies on the database already holding its divisions table.
        DivisionsTable divisionsTable = db.getDivisionsTable();
        StageDivisionFK divisionFk = new StageDivisionFK(divisionsTable, table);

        manager.setTable(table);
        db.registerTableEntityManager(manager);

        // The foreign key is registered on both sides: downstream on divisions and upstream on the
        // stages manager.
        divisionsTable.registerDownstreamFkMap(divisionFk);
        manager.registerUpstreamFkMap(divisionFk);
    }

    private StagesTable(Database db, StagesEntityManager manager) {
        super(db, manager);
    }

    @Override
    public String getName() {
        // This is the database object's table name, not the human-facing "stage name".
        return TABLE_NAME;
    }

    public AbstractMutableStage createStage() {
        // The MutableStage has no original, so its commit begins an insert.
        return new MutableStage((StagesEntityManager) getEntityManager());
    }
}
