/*
 * Builds and wires the competitors table. initTable creates the entity manager and the table,
 * links them both ways, registers the manager with the database, installs the division foreign key
 * on both tables and registers the number index. Instances also create new competitor builders and
 * find competitors by race number through that index.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.Table;
import com.brivolor.checkpointreporter.data.table.TableMapperInterface;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;

import java.util.Collection;

/**
 * Implements the table layer logic for {@link Competitor} and {@link MutableCompetitor}.  Provides the {@link
 * #TABLE_NAME competitors} table.
 *
 * Static members of this class include initialization ({@link #initTable(Database, TableMapperInterface,
 * LogRecordFactory)}).
 */
public class CompetitorsTable
            extends Table<AbstractCompetitor> {
    public static final String TABLE_NAME = "competitors";
    
    /**
     * The divisions table must already be initialised in db, because the foreign key is built from
     * it and registered on it.
     */
    public static void initTable(final Database db, final TableMapperInterface mapper, final LogRecordFactory logfile) {
        final CompetitorsEntityManager manager = new CompetitorsEntityManager(mapper, logfile);
        final CompetitorsTable table = new CompetitorsTable(db, manager);
        final DivisionsTable divisionsTable = db.getDivisionsTable();
        final CompetitorDivisionFK divisionFk = new CompetitorDivisionFK(divisionsTable, table);
        final CompetitorNumberIdx numberIdx = new CompetitorNumberIdx(table);
        
        // Finish linking the mapper to the table
        manager.setTable(table);
        
        // Register the mapper
        db.registerTableEntityManager(manager);
        
        // Register the foreign-key mappings
        divisionsTable.registerDownstreamFkMap(divisionFk);
        // The same mapping is registered on both sides: downstream on the divisions table and
        // upstream on this manager.
        manager.registerUpstreamFkMap(divisionFk);
        
        // Register the indices
        manager.registerIndex(numberIdx);
    }
    
    @Override
    public String getName() {
        return TABLE_NAME;
    }
    
    /**
     * Creates a new {@link MutableCompetitor} that acts as a database change-set builder to create a new competitor.
     *
     * @return The newly-created change-set builder.
     */
    public AbstractMutableCompetitor createCompetitor() {
        // Every new competitor starts with NEW staged as its status, so an insertion carries a
        // status even when the caller sets nothing else.
        return new MutableCompetitor((CompetitorsEntityManager) this.getEntityManager()).setStatus(AbstractCompetitor.STATUS_NEW);
    }
    
    public Collection<AbstractCompetitor> getCompetitorsByNumber(final int number) {
        // Returns a collection because several ids may match one number; the ids come from the
        // number index and are then loaded as entities.
        return this.getEntitiesById(this.getEntityManager().getEntityIDsMatching("number", number)).values();
    }
    
    /**
     * Private, so initTable is the only place a competitors table is built and wired.
     */
    private CompetitorsTable(final Database db, final CompetitorsEntityManager manager) {
        super(db, manager);
    }
}
