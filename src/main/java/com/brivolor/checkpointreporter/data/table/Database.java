/*
 * Keeps every table of the event database in memory and rebuilds them by replaying a log file of
 * INSERT, UPDATE and DELETE records. Each table manager is registered under its name in a shared
 * map, and all of them get the same record-ID mapper and log file through initTables. Creating or
 * opening a log first empties every table and the mapper, so the in-memory state matches the log's
 * contents. Opening a log then reads its records in order. An insert is routed by the table name
 * in the record, while an update or delete is routed by looking up its target RecordID in the
 * mapper.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.log.LogFile;
import com.brivolor.checkpointreporter.data.log.LogRecord;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointsTable;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;
import com.brivolor.checkpointreporter.data.table.event.EventTable;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownTableException;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;
import com.brivolor.checkpointreporter.data.table.sighting.SightingsTable;
import com.brivolor.checkpointreporter.data.table.stage.StagesTable;

import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The database for all events and results
 */
public class Database {
    /**
     * Shared by all instances; it is static, so its messages are not tied to any one station.
     */
    private static Logger logger = Logger.getLogger("com.brivolor.checkpointreporter.Database");

    // Log file record types
    // INSERT: A new record is added to the database.
    //   Arguments are the table name and for each field a record of "name" "value".
    public static final String LOG_REC_TYPE_INSERT = "INSERT";

    // UPDATE: A record in the database is updated.
    //   Arguments are the RecordID of the target record and for each field that was updated a record of "name" "value".
    public static final String LOG_REC_TYPE_UPDATE = "UPDATE";

    // DELETE: A record is permanently removed.
    //   Arguments are only the RecordID of the record to remove
    public static final String LOG_REC_TYPE_DELETE = "DELETE";


    /*
    Fields
     */

    private final TableMapperInterface mapper;
    /**
     * Registered table managers keyed by table name; the TreeMap makes clear() visit them in name
     * order, and a name registered twice keeps only the last manager.
     */
    private final Map<String, TableEntityManager> tables;
    /**
     * The single log shared with every table manager passed in by initTables, so table writes and
     * replay use the same file.
     */
    private final LogFile logfile;

    /*
    Constructors
     */

    /**
     * Initialise database for station ID
     *
     * @param stationId The ID of the station (PC)
     */
    public Database(String stationId) {
        logger.log(Level.FINE, "Initialising database for station {0}", stationId);

        // The mapper, map and log file must exist before initTables runs, because it hands all
        // three to each table.
        this.mapper = new TableMapper();
        this.tables = new TreeMap<>();
        this.logfile = new LogFile(stationId);

        this.initTables();
    }

    /**
     * Only the log file stores the station ID; the tables and the mapper are not touched.
     */
    public void setStationId(String stationId) {
        this.logfile.setStationId(stationId);
        logger.log(Level.INFO, "Station ID set to: {0}", stationId);
    }

    /**
     * Delegates with a null filename; what name the log then gets is left to LogFile.newLog.
     */
    public void newLogFile() throws ParseException, DatabaseException, IOException {
        this.newLogFile(null);
    }

    /**
     * The old log is closed before the new one starts, and every table is emptied, so no records
     * from the previous log stay in memory.
     */
    public void newLogFile(String filename) throws ParseException, DatabaseException, IOException {
        logger.log(Level.FINE, "Create new log file {0}", filename);

        this.logfile.close();
        this.logfile.newLog(filename);
        this.clear();
    }

    /**
     * newLogFile empties the tables and opens the named file, then processLogfile replays its
     * records into the empty tables.
     */
    public void openLogFile(String filename) throws ParseException, DatabaseException, IOException {
        logger.log(Level.FINE, "Open new log file {0}", filename);

        this.newLogFile(filename);
        this.processLogfile();
    }

    /**
     * Only the log file is written under the new name; the in-memory tables are unchanged.
     */
    public void saveAsLogFile(String filename) throws IOException {
        logger.log(Level.FINE, "Save as log file {0}", filename);

        this.logfile.saveAs(filename);
    }

    public void close() throws IOException {
        logger.fine("Closing log file");

        this.logfile.close();
    }

    /*
    Public accessors
     */

    public EventTable getEventTable() {
        // Each accessor looks up a fixed table name and casts; a NullPointerException is thrown if
        // no manager was registered under that name.
        return (EventTable)this.tables.get("event").getTable();
    }

    public CompetitorsTable getCompetitorsTable() {
        return (CompetitorsTable)this.tables.get("competitors").getTable();
    }

    public CheckpointsTable getCheckpointsTable() {
        return (CheckpointsTable)this.tables.get("checkpoints").getTable();
    }

    public DivisionsTable getDivisionsTable() {
        return (DivisionsTable)this.tables.get("divisions").getTable();
    }

    public LocationsTable getLocationsTable() {
        return (LocationsTable)this.tables.get("locations").getTable();
    }

    public StagesTable getStagesTable() {
        return (StagesTable)this.tables.get("stages").getTable();
    }

    public SightingsTable getSightingsTable() {
        return (SightingsTable)this.tables.get("sightings").getTable();
    }


    /**
     * Map.put replaces any manager already held under the same name.
     */
    public void registerTableEntityManager(TableEntityManager tbl) {
        logger.log(Level.FINER, "Registering table {0}", tbl.getName());

        this.tables.put(tbl.getName(), tbl);
    }

    /*
    Private methods
     */

    private void processLogfile() throws ParseException, DatabaseException, IOException {
        // Tables and mapper are cleared again so the replay starts from nothing even if called on
        // its own.
        this.logfile.close();
        this.clear();

        LogRecord record = logfile.readRecord();
        // Replay ends when readRecord returns null; a DatabaseException stops it at once, leaving
        // the tables holding only the records before the failing one.
        while (Objects.nonNull(record)) {
            try {
                this.processLogRecord(record);

            } catch (DatabaseException ex) {
                logger.log(Level.WARNING,"Failed to process log record: " + record.toString().trim(), ex);
                throw ex;
            }
            record = logfile.readRecord();
        }
    }

    /**
     * Dispatches one log record to the matching table operation; a ParseException from a malformed
     * record is logged with the full record text and rethrown.
     */
    private void processLogRecord(LogRecord record) throws ParseException, DatabaseException {
        TableEntityManager table;
        ChangeSet cs;

        try {
            logger.log(Level.FINEST, "Replay log record {0} type {1}",
                    new Object[]{record.getId(), record.getRecType()});

            /*
            Replay table operations recorded in the log file
             */
            switch (record.getRecType()) {
                case LOG_REC_TYPE_INSERT:
                    cs = InsertLogFileChangeSet.fromLogRecord(record);
                    // The first argument of an INSERT record names the table; a name with no
                    // registered manager raises UnknownTableException.
                    table = this.tables.get(cs.getTargetTable());
                    if (table == null)
                        throw new UnknownTableException(cs.getTargetTable());
                    table.processInsert(cs);
                    break;

                case LOG_REC_TYPE_UPDATE:
                    // UPDATE and DELETE records carry only the target RecordID, so the owning
                    // table is found through the mapper instead of by name.
                    table = this.mapper.getEntityTable(UpdateLogFileChangeSet.getLogRecordTargetId(record));
                    cs = UpdateLogFileChangeSet.fromLogRecord(record, table.getName());
                    table.processUpdate(cs);
                    break;

                case LOG_REC_TYPE_DELETE:
                    table = this.mapper.getEntityTable(DeleteLogFileChangeSet.getLogRecordTargetId(record));
                    cs = new DeleteLogFileChangeSet(record, table.getName());
                    table.processDelete(cs);
                    break;

                /*
                Ignore all other record types
                */
                default:
                    // Unknown record types are skipped with a warning so the rest of the log is
                    // still replayed.
                    logger.log(Level.WARNING, "Ignoring record {0} of unknown type {1}!",
                            new Object[]{record.getId(), record.getRecType()});
                    break;
            }

        } catch (ParseException ex) {
            logger.log(Level.INFO, "Malformed log record [{0}]:\n{1}",
                    new Object[]{ex.getMessage(), record.toString()});
            throw ex;
        }
    }

    private void initTables() {
        logger.fine("Initialising tables");

        // Every table receives this database, the shared mapper and the shared log file.
        EventTable.initTable(this, this.mapper, this.logfile);
        DivisionsTable.initTable(this, this.mapper, this.logfile);
        LocationsTable.initTable(this, this.mapper, this.logfile);
        StagesTable.initTable(this, this.mapper, this.logfile);
        CompetitorsTable.initTable(this, this.mapper, this.logfile);
        CheckpointsTable.initTable(this, this.mapper, this.logfile);
        SightingsTable.initTable(this, this.mapper, this.logfile);

        logger.fine("Tables initialised");
    }

    private void clear() {
        for (TableEntityManager tbl : this.tables.values()) {
            logger.log(Level.FINE, "Clearing {0}", tbl.getName());
            tbl.clear();
        }
        logger.fine("Clearing record mapping");
        // The mapper is cleared after the tables, so no table keeps record IDs that the mapper no
        // longer knows.
        this.mapper.clear();
    }
}
