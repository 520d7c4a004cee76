/*
 * Drives the main window through the Gui test helper. Each test commits records to the database
 * behind a CheckpointReporter and opens a screen with showEntity, editEntity, an add method or a
 * menu item. It then clicks named buttons and checks three things: which panel Gui.view reports,
 * what the database tables hold, and the labels or paths of the navigation tree. The private
 * helpers create a named event, count exact matches in a list of strings, and cut out the tree
 * rows that follow a heading. Most tests run inside Gui.with. The last test starts and stops its
 * own core because it needs a database whose station log file is open.
 */
package com.brivolor.checkpointreporter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.Gui;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.checkpoint.CheckpointPanel;
import com.brivolor.checkpointreporter.ui.competitor.CompetitorEditPanel;
import com.brivolor.checkpointreporter.ui.components.TouchSpinner;
import com.brivolor.checkpointreporter.ui.division.DivisionEditPanel;
import com.brivolor.checkpointreporter.ui.division.DivisionPanel;
import com.brivolor.checkpointreporter.ui.event.EventEditPanel;
import com.brivolor.checkpointreporter.ui.event.EventPanel;
import com.brivolor.checkpointreporter.ui.location.LocationEditPanel;
import com.brivolor.checkpointreporter.ui.stage.StageEditPanel;
import com.brivolor.checkpointreporter.ui.stage.StagePanel;

import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {

    /**
     * Creates and commits an event with the given name in one Gui.call and returns it, so a test
     * gets a stored event in one line.
     */
    private static AbstractEvent event(CheckpointReporter core, String name) {
        return Gui.call(() -> core.getDatabase().getEventTable().createEvent().setName(name).commit());
    }

    /**
     * Counts exact matches rather than testing containment, so a node that shows up twice gives 2
     * and fails an assertion that expects 1.
     */
    private static long count(List<String> paths, String path) {
        return paths.stream().filter(path::equals).count();
    }

    /** The labels of the n tree rows that follow the row with the given label. */
    private static List<String> rowsAfter(CheckpointReporter core, String label, int n) {
        var rows = Gui.treeRows(core);
        int i = rows.indexOf(label);
        // If the label is missing, indexOf gives -1 and the slice starts at row 0. Math.min stops
        // at the end of the list, so fewer than n rows can come back.
        return rows.subList(i + 1, Math.min(i + 1 + n, rows.size()));
    }

    @Test
    void treeRowsFollowReorderedRenumberedAndDeletedEntries() {
        Gui.with(core -> {
            AbstractDivision div = Gui.call(() -> event(core, "Rally").addDivision().setName("Open").commit());
            Gui.run(() -> {
                // Orders start at 1, so the tree shows the stages as "1. X", "2. Y" and "3. Z".
                int order = 1;
                for (String name : List.of("X", "Y", "Z")) {
                    div.addStage().setName(name).setOrder(order++).commit();
                }
                // Competitors 1, 2, 4 and 6. Number 2 is later renumbered to 40, and then two
                // table rows are deleted.
                for (int number : new int[]{1, 2, 4, 6}) {
                    div.addCompetitor().setNumber(number).commit();
                }
            });
            Gui.run(() -> core.showEntity(div, CheckpointReporter.LABEL_STAGES));
            Gui.expandAll(core);
            var panel = assertInstanceOf(DivisionPanel.class, Gui.view(core));
            // Selects X in the first table row and presses moveDownBtn three times. The expected
            // "1. Y", "2. Z", "3. X" after reorderStagesBtn shows X ends last of the three.
            Gui.run(() -> ((JTable) Gui.get(panel, "stagesTable")).setRowSelectionInterval(0, 0));
            for (int i = 0; i < 3; i++) {
                Gui.click(panel, "moveDownBtn");
            }
            Gui.click(panel, "reorderStagesBtn");
            // "Locations" as the fourth row shows that no extra stage rows remain under Stages.
            assertEquals(List.of("1. Y", "2. Z", "3. X", "Locations"), rowsAfter(core, "Stages", 4));

            // W is added with order 4 directly in the data. Deleting Y, which is order 1, must
            // leave Z, X and W with their numbers 2, 3 and 4 unchanged, as the expected list
            // shows.
            Gui.call(() -> div.addStage().setName("W").setOrder(4).commit());
            AbstractStage y = Gui.call(() -> div.getStages().stream().filter(s -> s.getName().equals("Y")).findFirst().orElseThrow());
            Gui.run(() -> core.showEntity(y));
            // Goes through clickForDialog because deleteStageBtn can open a dialog.
            Gui.clickForDialog(Gui.view(core), "deleteStageBtn");
            assertEquals(List.of("2. Z", "3. X", "4. W", "Locations"), rowsAfter(core, "Stages", 4));

            AbstractCompetitor two = Gui.call(() -> div.getCompetitors().stream().filter(c -> c.getNumber() == 2).findFirst().orElseThrow());
            Gui.run(() -> core.editEntity(two));
            var editor = assertInstanceOf(CompetitorEditPanel.class, Gui.view(core));
            // Sets the spinner to 40, and okBtk stores 40 as the competitor's new number.
            Gui.run(() -> ((TouchSpinner) Gui.get(editor, "numberField")).setValue(40));
            Gui.click(editor, "okBtk");
            Gui.run(() -> core.showEntity(div, CheckpointReporter.LABEL_COMPETITORS));
            var divPanel = Gui.view(core);
            // Selects table rows 1 to 2 and deletes them. Afterwards the Competitors heading must
            // be followed by "1", "40" and then "Stages", so the tree drops both deleted
            // competitors and shows the changed number.
            Gui.run(() -> ((JTable) Gui.get(divPanel, "competitorsTable")).setRowSelectionInterval(1, 2));
            Gui.click(divPanel, "deleteCompetitorBtn");
            assertEquals(List.of("1", "40", "Stages"), rowsAfter(core, "Competitors", 3));
        });
    }

    @Test
    void locationsAddedWithAddMoreThenCancelShowTheEvent() {
        Gui.with(core -> {
            var evt = event(core, "Rally");
            // Passing true opens the location editor in add-more mode: after a save, another empty
            // LocationEditPanel is shown.
            Gui.run(() -> core.addLocation(evt, true));
            var editor = assertInstanceOf(LocationEditPanel.class, Gui.view(core));
            // Pressing okBtk with an empty name is refused with a message that mentions "name".
            assertTrue(Gui.clickForDialog(editor, "okBtk").contains("name"));
            Gui.type(editor, "nameField", "Base");
            Gui.click(editor, "okBtk");
            var next = assertInstanceOf(LocationEditPanel.class, Gui.view(core));
            // Cancelling the second editor returns to the event panel. The table still holds
            // exactly the one location that was saved.
            Gui.click(next, "cancelBtn");
            assertInstanceOf(EventPanel.class, Gui.view(core));
            assertEquals(1, core.getDatabase().getLocationsTable().getContent().size());
        });
    }

    @Test
    void locationOfAnEventOnTheSystemZoneOpensForEditing() {
        Gui.with(core -> {
            var evt = event(core, "Rally");
            AbstractLocation loc = Gui.call(() -> evt.addLocation().setName("Base").commit());
            Gui.run(() -> core.editEntity(loc));
            var editor = assertInstanceOf(LocationEditPanel.class, Gui.view(core));
            JComboBox<?> tz = Gui.get(editor, "tzList");
            // The location editor's zone list must preselect the id of the event's effective zone.
            assertEquals(evt.getEffectiveTZ().getId(), Gui.call(tz::getSelectedItem));
        });
    }

    @Test
    void divisionsAndStagesAreAddedEditedAndDeletedFromTheirScreens() {
        Gui.with(core -> {
            var evt = event(core, "Rally");
            Gui.run(() -> core.addDivision(evt));
            var divEditor = assertInstanceOf(DivisionEditPanel.class, Gui.view(core));
            assertTrue(Gui.clickForDialog(divEditor, "okBtk").contains("name"));
            Gui.type(divEditor, "nameField", "Open");
            Gui.click(divEditor, "okBtk");
            // The division table was empty before this save, so its first entry is the division
            // just created.
            AbstractDivision div = core.getDatabase().getDivisionsTable().iterator().next();
            assertInstanceOf(DivisionPanel.class, Gui.view(core));

            Gui.run(() -> core.editEntity(div));
            var divEdit = assertInstanceOf(DivisionEditPanel.class, Gui.view(core));
            Gui.type(divEdit, "nameField", "Senior");
            Gui.click(divEdit, "okBtk");
            assertEquals("Senior", core.getDatabase().getDivisionsTable().iterator().next().getName());

            Gui.run(() -> core.addStage(div));
            var stgEditor = assertInstanceOf(StageEditPanel.class, Gui.view(core));
            assertTrue(Gui.clickForDialog(stgEditor, "okBtk").contains("name"));
            Gui.type(stgEditor, "nameField", "Day 1");
            Gui.click(stgEditor, "okBtk");
            var stagePanel = assertInstanceOf(StagePanel.class, Gui.view(core));

            // Deleting the only stage raises a message containing "stage" and empties the stage
            // table. The window then returns to the division panel on its Stages tab.
            assertTrue(Gui.clickForDialog(stagePanel, "deleteStageBtn").contains("stage"));
            assertFalse(core.getDatabase().getStagesTable().iterator().hasNext());
            var divPanel = assertInstanceOf(DivisionPanel.class, Gui.view(core));
            assertEquals(CheckpointReporter.LABEL_STAGES, Gui.call(divPanel::getCurrentTabLabel));
        });
    }

    @Test
    void deletingAnEmptyEventOpensTheNewEventEditor() {
        Gui.with(core -> {
            var evt = event(core, "Rally");
            Gui.run(() -> core.showEntity(evt));
            // Deleting the only event leaves the event table empty, and the window falls back to a
            // new event editor.
            Gui.clickForDialog(Gui.view(core), "deleteEventBtn");
            assertFalse(core.getDatabase().getEventTable().iterator().hasNext());
            assertInstanceOf(EventEditPanel.class, Gui.view(core));
        });
    }

    @Test
    void fileNewThenOkShowsTheNewEventOnce() {
        Gui.with(core -> {
            // newFile opens the event editor. The count check below makes sure that pressing okBtk
            // stores the event exactly once.
            Gui.run(core::newFile);
            var editor = assertInstanceOf(EventEditPanel.class, Gui.view(core));
            Gui.type(editor, "nameField", "Rally");
            Gui.click(editor, "okBtk");
            assertInstanceOf(EventPanel.class, Gui.view(core));
            assertEquals(1, core.getDatabase().getEventTable().getContent().size());
        });
    }

    @Test
    void checkpointsAppearUnderTheirStageOnceEach() {
        Gui.with(core -> {
            var evt = event(core, "Rally");
            AbstractLocation loc = Gui.call(() -> evt.addLocation().setName("Base").commit());
            AbstractStage stg = Gui.call(() -> evt.addDivision().setName("Open").commit()
                    .addStage().setName("Day 1").setOrder(1).commit());
            Gui.run(() -> core.showEntity(stg));
            Gui.expandAll(core);
            // Both checkpoints are added after the stage is expanded, so their nodes must appear
            // without reopening it; checkpoint 1 at Base is labelled "NR Cpt1.Base".
            AbstractCheckpoint cpt = Gui.call(() -> stg.addCheckpoint().setLocation(loc).setNumber(1).setOrder(1).setIsReported(false).commit());
            Gui.call(() -> stg.addCheckpoint().setLocation(loc).setNumber(2).setOrder(2).setIsReported(false).commit());
            var stagePath = "Events/Rally/Divisions/Open/Stages/1. Day 1/";
            var paths = Gui.treePaths(core);
            assertEquals(1, count(paths, stagePath + "NR Cpt1.Base"), paths.toString());
            // Exactly two paths lie under the stage path, one per checkpoint.
            assertEquals(2, paths.stream().filter(p -> p.startsWith(stagePath)).count(), paths.toString());

            // Collapses and re-expands the selected row, which is the stage shown above. Its
            // children are built again, and the count must stay at two rather than doubling.
            Gui.run(() -> {
                var tree = Gui.navTree(core);
                var row = tree.getRowForPath(tree.getSelectionPath());
                tree.collapseRow(row);
                tree.expandRow(row);
            });
            assertEquals(2, Gui.treePaths(core).stream().filter(p -> p.startsWith(stagePath)).count());
            var rows = Gui.treeRows(core);
            assertEquals(1, count(rows, "NR Cpt1.Base"), rows.toString());

            // Deleting the checkpoint in the data, not through a panel, must still remove its node
            // from the tree.
            Gui.run(cpt::delete);
            assertEquals(0, count(Gui.treePaths(core), stagePath + "NR Cpt1.Base"));
        });
    }

    @Test
    void divisionMovedToAnotherEventMovesInTheTree() {
        Gui.with(core -> {
            var first = event(core, "First");
            event(core, "Second");
            AbstractDivision div = Gui.call(() -> first.addDivision().setName("Open").commit());
            Gui.run(() -> core.showEntity(div));
            Gui.expandAll(core);
            Gui.expandAll(core);
            assertEquals(1, count(Gui.treePaths(core), "Events/First/Divisions/Open"));

            Gui.run(() -> core.editEntity(div));
            var editor = assertInstanceOf(DivisionEditPanel.class, Gui.view(core));
            // Choosing "Second" in eventList and pressing okBtk moves the division: its path must
            // vanish under First and appear once under Second.
            Gui.run(() -> ((JComboBox<?>) Gui.get(editor, "eventList")).setSelectedItem("Second"));
            Gui.click(editor, "okBtk");

            var paths = Gui.treePaths(core);
            assertEquals(0, count(paths, "Events/First/Divisions/Open"), paths.toString());
            assertEquals(1, count(paths, "Events/Second/Divisions/Open"), paths.toString());
        });
    }

    @Test
    void goToUnsentSightingsOpensTheUnsentTab() {
        Gui.with(core -> {
            var evt = event(core, "Rally");
            Gui.run(() -> {
                AbstractLocation loc = evt.addLocation().setName("Base").commit();
                AbstractStage stg = evt.addDivision().setName("Open").commit()
                        .addStage().setName("Day 1").setOrder(1).commit();
                AbstractCheckpoint cpt = stg.addCheckpoint().setLocation(loc).setNumber(1).setOrder(1)
                        .setIsReported(true).commit();
                // An unsent sighting for competitor number 7 at the reported checkpoint gives the
                // unsent tab something to show.
                core.getDatabase().getSightingsTable().createSighting().setLocation(loc).setCheckpoint(cpt)
                        .setCompetitor(7).setActualDateTime().setIsSent(false).commit();
            });
            // The menu item is clicked on the frame read from the core's "frontend" field.
            Gui.click(Gui.get(core, "frontend"), "goToUnsentSightingsItem");
            var panel = assertInstanceOf(CheckpointPanel.class, Gui.view(core));
            assertEquals(CheckpointReporter.LABEL_UNSENT_SIGHTINGS, Gui.call(panel::getCurrentTabLabel));
        });
    }

    @Test
    void closingTheWindowFromItsTitleBarClosesTheStationLog(@TempDir Path dir) throws Exception {
        // Builds its own core with Gui.start and Gui.stop instead of Gui.with, because the
        // database needs a station log opened in the JUnit temporary directory first.
        var db = new Database("TEST");
        db.newLogFile(dir.resolve("station.txt").toString());
        var core = Gui.start(db);
        try {
            event(core, "Rally");
            JFrame frame = Gui.get(core, "frontend");
            // Sends WINDOW_CLOSING as the title-bar close button does. The frame must then be no
            // longer displayable, and the database logfile's writer field must be null.
            Gui.run(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            assertFalse(Gui.call(frame::isDisplayable));
            assertNull(Gui.call(() -> Gui.get(Gui.get(db, "logfile"), "writer")));
        } finally {
            Gui.stop(core);
        }
    }
}
