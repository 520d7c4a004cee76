package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointsTable;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;

/**
 * The SightingsTable class allows on-demand access to Sightings in the database and allows
 * creation of mutable instances.
 */
public class SightingsTable extends Table<AbstractSighting> {
    public static final String TABLE_NAME = "sightings";
    public static void initTable(final Database db, TableMapperInterface mapper, LogRecordFactory logfile) {
        // Initialize all the dependencies
        SightingsEntityManager manager = new SightingsEntityManager( mapper, logfile);
        // Initialize the table itself (it needs the database and EntityManager)
        SightingsTable table = new SightingsTable( db, manager );

        // Initialize all the FK connections
        LocationsTable locationsTable = db.getLocationsTable();
        CheckpointsTable checkpointsTable = db.getCheckpointsTable();
        CompetitorsTable competitorsTable = db.getCompetitorsTable();
        SightingLocationFK locationFk = new SightingLocationFK( locationsTable, table);
        SightingCheckpointFK checkpointFk = new SightingCheckpointFK( checkpointsTable, table);
        SightingCompetitorFK competitorFk = new SightingCompetitorFK( competitorsTable, table);

        // Initialize all the Bi-directional mappings between the manager and the upstream tables
        manager.setTable( table);
        db.registerTableEntityManager( manager);
        locationsTable.registerDownstreamFkMap( locationFk);
        checkpointsTable.registerDownstreamFkMap( checkpointFk);
        competitorsTable.registerDownstreamFkMap(competitorFk);
        manager.registerUpstreamFkMap( locationFk);
        manager.registerUpstreamFkMap( checkpointFk);
        manager.registerUpstreamFkMap( competitorFk);
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    public AbstractMutableSighting createSighting() {
        return new MutableSighting((SightingsEntityManager) getEntityManager());
    }

    private SightingsTable( Database db, SightingsEntityManager manager ) {
        super(db, manager);

    }
}
