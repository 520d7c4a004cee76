/*
 * Round-trip tests for the station log file. A database is filled or changed, and its entity state
 * is dumped through reflection into a map. The same dump is then expected after the file is
 * reopened, either directly or through the program's open action, with the logged changes
 * replayed. Covered cases are saving over an existing file, clearing links on a sighting, and
 * deleting children before their parents. A last test writes raw log lines with an unknown zone
 * and expects a field parse error.
 */
package com.brivolor.checkpointreporter.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.checkpointreporter.Gui;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StationLogTest {

    /**
     * JUnit gives each test a fresh temporary directory, and every log file here is written inside
     * it.
     */
    @TempDir
    Path dir;

    /**
     * Only getters with these return types are dumped. Getters returning related entities, lists
     * or other types are skipped, so links show only through id-valued getters.
     */
    private static final Set<Class<?>> PLAIN = Set.of(String.class, Integer.class, int.class, Boolean.class,
            boolean.class, ZonedDateTime.class, ZoneId.class, RecordID.class);

    /** Every plain value that every entity of every table shows, by entity id and getter. */
    static Map<String, String> dump(Database db) throws Exception {
        // Sorted keys make a failing comparison readable; map equality itself does not depend on
        // order.
        var out = new TreeMap<String, String>();
        // All seven tables are walked. Any table left out here would go unchecked by every
        // round-trip test.
        for (var table : new Iterable<?>[]{db.getEventTable(), db.getLocationsTable(), db.getDivisionsTable(),
            db.getStagesTable(), db.getCheckpointsTable(), db.getCompetitorsTable(), db.getSightingsTable()}) {
            for (var entity : table) {
                // Keys combine entity id and getter name, so getName on an entity is stored under
                // its id followed by ".getName".
                var id = ((BaseEntity<?>) entity).getId().toString();
                for (Method m : entity.getClass().getMethods()) {
                    // Only public, non-static, no-argument methods named get… or is…, or
                    // hasBeenSeen, with a plain return type are read. getTime is excluded by name.
                    if (m.getParameterCount() == 0 && PLAIN.contains(m.getReturnType())
                            && !Modifier.isStatic(m.getModifiers()) && m.getName().matches("get.+|is.+|hasBeenSeen")
                            && !m.getName().equals("getTime")) {
                        // This lets public getters be invoked even when the entity's own class is
                        // not public.
                        m.setAccessible(true);
                        // String.valueOf turns a null result into the text "null", so absent
                        // values are compared as well.
                        out.put(id + "." + m.getName(), String.valueOf(m.invoke(entity)));
                    }
                }
            }
        }
        return out;
    }

    /** An event with two locations, two divisions, stages, checkpoints, competitors and sightings. */
    static void fill(Database db) throws Exception {
        // Each builder chain ends in commit, which returns the stored entity; that entity then
        // serves as the parent for the next additions.
        AbstractEvent evt = db.getEventTable().createEvent().setName("Hill Run").setLocation("Moor").commit();
        AbstractLocation north = evt.addLocation().setName("North Gate").setTZ("Europe/London").commit();
        // The quoted name here, together with the quoted multi-line comment below, exercises
        // quoting and line breaks in the log file.
        AbstractLocation south = evt.addLocation().setName("South \"Ford\"").commit();
        AbstractDivision open = evt.addDivision().setName("Open").commit();
        evt.addDivision().setName("Junior").commit();
        AbstractStage day1 = open.addStage().setName("Day 1").setOrder(1).commit();
        open.addStage().setName("Day 2").setOrder(2).commit();
        AbstractCheckpoint cp1 = day1.addCheckpoint().setLocation(north).setNumber(1).setOrder(1)
                .setIsReported(true).setStartTime().commit();
        AbstractCheckpoint cp2 = day1.addCheckpoint().setLocation(south).setNumber(2).setOrder(2)
                .setIsReported(false).commit();
        AbstractCompetitor c11 = open.addCompetitor().setNumber(11).setStartTime().commit();
        AbstractCompetitor c12 = open.addCompetitor().setNumber(12).setStatus("ELIMINATED")
                .setStatusReason("lost \"map\"").setFinishTime().commit();
        open.addCompetitor().setNumber(13).commit();
        var sgts = db.getSightingsTable();
        sgts.createSighting().setLocation(north).setCheckpoint(cp1).setCompetitor(c11).setActualDateTime()
                .setComment("two words, \"quoted\"\nand a second line").setIsSent(true).setReportedDateTime().commit();
        sgts.createSighting().setLocation(south).setCheckpoint(cp2).setCompetitor(c12).setActualDateTime()
                .clearComment().setIsSent(false).commit();
        // This sighting refers to competitor 999 and checkpoint 2 by number instead of by entity,
        // and no competitor 999 exists.
        sgts.createSighting().setLocation(south).setCompetitor(999).setCheckpoint(2).setActualDateTime()
                .setComment("unknown number").setIsSent(false).commit();
    }

    @Test
    void saveAsOverAnExistingFileReopensExactlyWhatWasSaved() throws Exception {
        var file = dir.resolve("station.txt");
        // A different log already sits at the target path, so saving must replace its old event
        // rather than keep it.
        var other = new Database("OTHER");
        other.newLogFile(file.toString());
        other.getEventTable().createEvent().setName("Old Event").commit();
        other.close();

        var core = Gui.start();
        Map<String, String> saved;
        try {
            // The fill runs on the event dispatch thread, the same thread the UI makes its changes
            // on.
            Gui.run(() -> fill(core.getDatabase()));
            // The snapshot is taken before saving and compared with each reopened copy.
            saved = dump(core.getDatabase());
            Gui.run(() -> core.saveAsFile(file.toString()));
        } finally {
            // stop also fails the test if the event dispatch thread threw anything while filling
            // or saving.
            Gui.stop(core);
        }
        assertTrue(Files.size(file) > 0);

        // started with the file, as main() does
        var db = new Database("TEST");
        db.openLogFile(file.toString());
        assertEquals(saved, dump(db));
        db.close();

        // File > Open
        var again = Gui.start();
        try {
            Gui.run(() -> again.openFile(file.toString()));
            assertEquals(saved, dump(again.getDatabase()));
        } finally {
            Gui.stop(again);
        }
    }

    @Test
    void clearedCompetitorAndCheckpointStayClearedLiveAndOnReplay() throws Exception {
        var file = dir.resolve("clear.txt");
        var db = new Database("TEST");
        db.newLogFile(file.toString());
        fill(db);
        // Whichever sighting iterates first has both its links cleared. The live dump is taken
        // before the file is closed.
        AbstractSighting sgt = db.getSightingsTable().iterator().next();
        sgt = sgt.update().clearCompetitor().clearCheckpoint().commit();
        assertNull(sgt.getCompetitorId());
        assertNull(sgt.getCheckpointId());
        var live = dump(db);
        // Closing first means the reopened database rebuilds the cleared state only by replaying
        // the log.
        db.close();

        var reopened = new Database("TEST");
        reopened.openLogFile(file.toString());
        assertEquals(live, dump(reopened));
    }

    @Test
    void parentCanBeDeletedOnceItsChildrenAreGoneAndAfterReplay() throws Exception {
        var file = dir.resolve("delete.txt");
        var db = new Database("TEST");
        db.newLogFile(file.toString());
        fill(db);
        // Competitor 11 is given a sighting by fill, so hasBeenSeen starts out true.
        AbstractCompetitor cmp = db.getCompetitorsTable().getContent().stream()
                .filter(c -> c.getNumber() == 11).findFirst().orElseThrow();
        assertTrue(cmp.hasBeenSeen());
        // The sightings go before the competitor, since this test deletes each parent only after
        // its children.
        for (var sgt : cmp.getSightings()) {
            sgt.delete();
        }
        assertFalse(cmp.hasBeenSeen());
        cmp.delete();

        AbstractStage stg = db.getStagesTable().getContent().stream()
                .filter(s -> s.getName().equals("Day 1")).findFirst().orElseThrow();
        // Every sighting is deleted, not only competitor 11's, because fill also links sightings
        // to Day 1's checkpoints.
        for (var sgt : db.getSightingsTable().getContent()) {
            sgt.delete();
        }
        for (var cpt : stg.getCheckpoints()) {
            cpt.delete();
        }
        stg.delete();
        // The live state after the deletions must match the state rebuilt by replaying the log,
        // deletions included.
        var live = dump(db);
        db.close();

        var reopened = new Database("TEST");
        reopened.openLogFile(file.toString());
        assertEquals(live, dump(reopened));
    }

    @Test
    void unknownZoneInAnOpenedLogIsAParseErrorOfItsField() throws Exception {
        // A record id string in the log's own format. The second log reuses it as the event
        // reference on its location line.
        var id = "20261218,185233,791626,MK        ";
        var event = id + "\tINSERT\t\"event\"\t\"name\"\t\"Hill Run\"";
        // Two logs are tried. The first gives the event itself an unknown zone. The second has a
        // valid event followed by a location whose zone cannot be parsed.
        for (var log : new String[]{event + "\t\"tz\"\t\"Mars/Olympus\"\n",
            event + "\n20261218,185233,842909,MK        \tINSERT\t\"locations\"\t\"event\"\t" + id
                    + "\t\"name\"\t\"North\"\t\"tz\"\t\"not a zone\"\n"}) {
            // Both runs write the same path, and each run overwrites the previous file.
            var file = dir.resolve("zone.txt");
            Files.writeString(file, log);
            var db = new Database("TEST");
            // The error must name the tz field, not merely report that parsing failed.
            assertTrue(assertThrows(FieldParseException.class, () -> db.openLogFile(file.toString()))
                    .getMessage().contains("tz"));
            db.close();
        }
    }
}
