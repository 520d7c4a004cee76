/*
 * Exercises the checkpoint and sighting screens on a shared fixture. Each test runs through with,
 * which builds a Station on a fresh core: one event named Rally with location Base, divisions Open
 * and Junior with one stage each, checkpoint 1 on Open's Day 1, and competitors 7 and 8 in Open.
 * Tests add sightings through sight, the numeric pad or the editors. They then read the stored
 * values back with sightingOf and check panels, tables and the tree. pad and typeAndLeave stand in
 * for key presses on the pad and for focus leaving a formatted field.
 */
package com.brivolor.checkpointreporter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.Gui;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.checkpoint.CheckpointEditPanel;
import com.brivolor.checkpointreporter.ui.checkpoint.CheckpointPanel;
import com.brivolor.checkpointreporter.ui.location.LocationPanel;
import com.brivolor.checkpointreporter.ui.sighting.AddLocationSightingPanel;
import com.brivolor.checkpointreporter.ui.sighting.MultiSightingEditPanel;
import com.brivolor.checkpointreporter.ui.sighting.SingleSightingEditPanel;
import com.brivolor.checkpointreporter.ui.stage.StagePanel;

import java.text.ParseException;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class SightingsTest {

    /** An event with a location, two divisions with a stage each, competitors 7 and 8 and checkpoint 1. */
    static final class Station {
        /**
         * core is final, but the entity fields are assigned inside the Gui.run lambda in the
         * constructor, so they cannot be final.
         */
        final CheckpointReporter core;
        AbstractLocation loc;
        AbstractDivision open;
        AbstractDivision junior;
        AbstractStage day1;
        AbstractStage juniorDay;
        AbstractCheckpoint cpt;

        Station(CheckpointReporter core) {
            this.core = core;
            Gui.run(() -> {
                var evt = core.getDatabase().getEventTable().createEvent().setName("Rally").commit();
                loc = evt.addLocation().setName("Base").commit();
                open = evt.addDivision().setName("Open").commit();
                junior = evt.addDivision().setName("Junior").commit();
                day1 = open.addStage().setName("Day 1").setOrder(1).commit();
                juniorDay = junior.addStage().setName("Junior Day").setOrder(1).commit();
                // The checkpoint is marked as reported, and only Open has competitors, so
                // sightings can only be made for 7 and 8.
                cpt = day1.addCheckpoint().setLocation(loc).setNumber(1).setOrder(1).setIsReported(true).commit();
                open.addCompetitor().setNumber(7).commit();
                open.addCompetitor().setNumber(8).commit();
            });
        }

        /**
         * Creates an unsent sighting at loc and cpt for the competitor with the given number,
         * stamped with the actual time. orElseThrow fails the test for any number other than 7 or
         * 8.
         */
        AbstractSighting sight(int number) {
            return Gui.call(() -> core.getDatabase().getSightingsTable().createSighting().setLocation(loc)
                    .setCheckpoint(cpt).setCompetitor(core.getDatabase().getCompetitorsTable().getContent().stream()
                            .filter(c -> c.getNumber() == number).findFirst().orElseThrow())
                    .setActualDateTime().setIsSent(false).commit());
        }

        /**
         * Matches the linked competitor's number or, when no competitor is linked, the number
         * stored on the sighting itself. This lets tests find a sighting for an unknown number
         * such as 999. It throws if nothing matches.
         */
        AbstractSighting sightingOf(int number) {
            return core.getDatabase().getSightingsTable().getContent().stream()
                    .filter(s -> (s.getCompetitor() != null ? s.getCompetitor().getNumber() : s.getCompetitorNumber()) == number)
                    .findFirst().orElseThrow();
        }
    }

    /**
     * Wraps Gui.with so each test gets a new Station built on that test's own core.
     */
    private static void with(Consumer<Station> job) {
        Gui.with(core -> job.accept(new Station(core)));
    }

    /** Types a number on the bulk-sightings numeric pad and presses its Enter key. */
    private static void pad(AddLocationSightingPanel panel, String number) {
        Gui.run(() -> {
            JButton[] keys = Gui.get(Gui.get(panel, "competitorNumberPad"), "btn");
            // For each character, clicks every pad key whose text equals it. A character with no
            // matching key is silently skipped; for example, "999" clicks the 9 key three times.
            for (char c : number.toCharArray()) {
                for (JButton key : keys) {
                    if (String.valueOf(c).equals(key.getText())) {
                        key.doClick(0);
                    }
                }
            }
            // Treats the last element of the pad's btn array as Enter.
            keys[keys.length - 1].doClick(0);
        });
    }

    /** Types into a formatted field and leaves it, as focus moving on does. */
    private static void typeAndLeave(JFormattedTextField field, String text) {
        Gui.run(() -> {
            // commitEdit parses the text into the field's value. If parsing fails, setting the old
            // value back restores the last valid text, as happens when focus leaves a field
            // holding bad text.
            field.setText(text);
            try {
                field.commitEdit();
            } catch (ParseException ex) {
                field.setValue(field.getValue());
            }
        });
    }

    @Test
    void checkpointIsCreatedAtALocationWithAddMoreAndRefusedWithout() {
        with(st -> {
            Gui.run(() -> st.core.addCheckpoint(st.day1, true));
            var editor = assertInstanceOf(CheckpointEditPanel.class, Gui.view(st.core));
            // Index -1 clears the location, so okBtk is refused. Selecting index 0 then saves, and
            // add-more mode reopens the editor. The final count of 2 is the Station's checkpoint
            // plus the new one.
            Gui.run(() -> ((JComboBox<?>) Gui.get(editor, "locList")).setSelectedIndex(-1));
            assertTrue(Gui.clickForDialog(editor, "okBtk").contains("A location must be selected"));
            Gui.run(() -> ((JComboBox<?>) Gui.get(editor, "locList")).setSelectedIndex(0));
            Gui.click(editor, "okBtk");
            var next = assertInstanceOf(CheckpointEditPanel.class, Gui.view(st.core));
            Gui.click(next, "cancelBtn");
            assertInstanceOf(StagePanel.class, Gui.view(st.core));
            assertEquals(2, st.core.getDatabase().getCheckpointsTable().getContent().size());
        });
    }

    @Test
    void bulkSightingsAreLoggedFromTheCheckpointThenFromTheLocationWithTheirComment() {
        with(st -> {
            Gui.run(() -> st.core.massAddSighting(st.cpt));
            var panel = assertInstanceOf(AddLocationSightingPanel.class, Gui.view(st.core));
            // The comment is set before pad "7", so sighting 7 carries it. Clearing the field
            // before 999 leaves that sighting's comment null. 999 matches no competitor, so its
            // competitor id is null too.
            Gui.type(panel, "commentField", "gate shut");
            pad(panel, "7");
            Gui.type(panel, "commentField", "");
            pad(panel, "999");
            // After switching to sightingsFromLocationRadio, sighting 8 is stored with no
            // checkpoint id, only the location id.
            Gui.click(panel, "sightingsFromLocationRadio");
            pad(panel, "8");

            var seven = st.sightingOf(7);
            assertEquals("gate shut", seven.getComment());
            assertEquals(st.cpt.getId(), seven.getCheckpointId());
            var unknown = st.sightingOf(999);
            assertNull(unknown.getCompetitorId());
            assertNull(unknown.getComment());
            var eight = st.sightingOf(8);
            assertNull(eight.getCheckpointId());
            assertEquals(st.loc.getId(), eight.getLocationId());
        });
    }

    @Test
    void goButtonsOfTheBulkSightingsScreenOpenTheCheckpointAndLocation() {
        with(st -> {
            st.sight(7);
            Gui.run(() -> st.core.massAddSighting(st.cpt));
            var panel = assertInstanceOf(AddLocationSightingPanel.class, Gui.view(st.core));
            // Selects every row, and goToCheckpointBtn opens the checkpoint panel. The bulk screen
            // is opened again because the view has changed, this time for goToLocationBtn.
            Gui.run(() -> ((JTable) Gui.get(panel, "sightingsTable")).selectAll());
            Gui.click(panel, "goToCheckpointBtn");
            assertInstanceOf(CheckpointPanel.class, Gui.view(st.core));

            Gui.run(() -> st.core.massAddSighting(st.cpt));
            var again = Gui.view(st.core);
            Gui.run(() -> ((JTable) Gui.get(again, "sightingsTable")).selectAll());
            Gui.click(again, "goToLocationBtn");
            assertInstanceOf(LocationPanel.class, Gui.view(st.core));
        });
    }

    @Test
    void typedTimesAreKeptAsTyped() {
        with(st -> {
            var sgt = st.sight(7);
            Gui.run(() -> st.core.editEntity(sgt, e -> { }));
            var editor = assertInstanceOf(SingleSightingEditPanel.class, Gui.view(st.core));
            JFormattedTextField field = Gui.get(Gui.get(editor, "actualTimeField"), "dateTimeField");
            // The shorter time stays exactly as typed, and the second keeps its two fractional
            // digits. On save, .07 s becomes 70,000,000 ns.
            typeAndLeave(field, "2026-06-01T09:15:00");
            assertEquals("2026-06-01T09:15:00", Gui.call(field::getText));
            typeAndLeave(field, "2026-06-01T12:30:37.07");
            assertEquals("2026-06-01T12:30:37.07", Gui.call(field::getText));
            Gui.click(editor, "okBtn");
            assertEquals(70_000_000, st.sightingOf(7).getActualDateTime().getNano());

            Gui.run(() -> st.core.showEntity(st.cpt, CheckpointReporter.LABEL_UNSENT_SIGHTINGS));
            var cptPanel = assertInstanceOf(CheckpointPanel.class, Gui.view(st.core));
            // Selects the unreported sightings, types a reported time and marks them reported.
            // Sighting 7 must then be sent with a reported hour of 13.
            Gui.click(cptPanel, "selectUnreportedBtn");
            typeAndLeave(Gui.get(cptPanel, "reportedTimeField"), "2026-06-01T13:00:00");
            Gui.click(cptPanel, "markReportedBtn");
            assertTrue(st.sightingOf(7).isSent());
            assertEquals(13, st.sightingOf(7).getReportedDateTime().getHour());
        });
    }

    @Test
    void massEditOfThreeToSentEmptiesTheUnsentTabAndReturns() {
        with(st -> {
            st.sight(7);
            st.sight(7);
            st.sight(8);
            // The listener records the id of each updated record's new version. Three sightings,
            // two for 7 and one for 8, must give exactly three events with three distinct ids, so
            // each is updated once.
            var updated = new java.util.ArrayList<Object>();
            DatabaseEventListener counter = e -> updated.add(e.getNew().getId());
            st.core.getDatabase().getSightingsTable().addDatabaseListener(counter);
            Gui.run(() -> st.core.showEntity(st.cpt));
            var panel = assertInstanceOf(CheckpointPanel.class, Gui.view(st.core));
            JTable unsent = Gui.get(panel, "unsentSightingsTable");
            assertEquals(3, Gui.call(unsent::getRowCount));
            Gui.run(() -> ((JTable) Gui.get(panel, "sightingsTable")).selectAll());
            Gui.click(panel, "editSightingBtn");
            var editor = assertInstanceOf(MultiSightingEditPanel.class, Gui.view(st.core));
            assertEquals("Edit Sightings - Checkpoint Reporter", Gui.title(st.core));
            // changeReportCheck starts ticked, so clicking reportedCheck and then okBtn sets the
            // sent flag on every selected sighting.
            assertTrue(Gui.call(() -> ((JCheckBox) Gui.get(editor, "changeReportCheck")).isSelected()));
            Gui.click(editor, "reportedCheck");
            Gui.click(editor, "okBtn");
            assertTrue(st.core.getDatabase().getSightingsTable().getContent().stream().allMatch(AbstractSighting::isSent));
            st.core.getDatabase().getSightingsTable().removeDatabaseListener(counter);
            assertEquals(3, updated.stream().distinct().count(), updated.toString());
            assertEquals(3, updated.size());
            // After the save, the same checkpoint panel instance is shown again, and its unsent
            // table has been refreshed to zero rows.
            assertEquals(panel, Gui.view(st.core));
            assertEquals(0, Gui.call(unsent::getRowCount));
        });
    }

    @Test
    void massEditDivisionFilterCanBeTickedAgainAndKeepsItsDivision() {
        with(st -> {
            st.sight(7);
            st.sight(8);
            Gui.run(() -> st.core.showEntity(st.cpt));
            var panel = Gui.view(st.core);
            Gui.run(() -> ((JTable) Gui.get(panel, "sightingsTable")).selectAll());
            Gui.click(panel, "editSightingBtn");
            var editor = Gui.view(st.core);
            JCheckBox filter = Gui.get(editor, "filterDivisionCheck");
            JComboBox<?> divisions = Gui.get(editor, "divisionsList");
            // filterDivisionCheck starts ticked. Unticking and ticking it again must restore Open
            // and leave the checkpoint selection alone, and okBtn then raises no dialog.
            assertTrue(Gui.call(filter::isSelected));
            Gui.click(editor, "filterDivisionCheck");
            assertFalse(Gui.call(filter::isSelected));
            Gui.click(editor, "filterDivisionCheck");
            assertTrue(Gui.call(filter::isSelected));
            assertEquals("Open", Gui.call(divisions::getSelectedItem));
            assertEquals(st.cpt.getLabel(), Gui.call(() -> ((JComboBox<?>) Gui.get(editor, "checkpointsList")).getSelectedItem()));
            assertNull(Gui.clickForDialog(editor, "okBtn"));
        });
    }

    @Test
    void competitorsToComeFollowADeletedSighting() {
        with(st -> {
            var sgt = st.sight(7);
            Gui.run(() -> st.core.showEntity(st.cpt));
            var panel = Gui.view(st.core);
            JTable toCome = Gui.get(panel, "competitorsTable");
            // With 7 sighted, one competitor is still listed. Deleting the sighting must add 7
            // back, giving 2.
            assertEquals(1, Gui.call(toCome::getRowCount));
            Gui.run(sgt::delete);
            assertEquals(2, Gui.call(toCome::getRowCount));
        });
    }

    @Test
    void checkpointMovesToAnotherDivisionsStage() {
        with(st -> {
            // The Junior stage is shown and the tree expanded first, so its node is open when the
            // checkpoint moves there.
            Gui.run(() -> st.core.showEntity(st.juniorDay));
            Gui.expandAll(st.core);
            Gui.run(() -> st.core.editEntity(st.cpt));
            var editor = assertInstanceOf(CheckpointEditPanel.class, Gui.view(st.core));
            // Choosing Junior refills stgList with that division's stages. Nothing is preselected,
            // so the test picks index 0 itself.
            Gui.run(() -> ((JComboBox<?>) Gui.get(editor, "divList")).setSelectedItem("Junior"));
            JComboBox<?> stages = Gui.get(editor, "stgList");
            assertEquals("1. Junior Day", Gui.call(() -> stages.getItemAt(0)));
            assertNull(Gui.call(stages::getSelectedItem));
            Gui.run(() -> stages.setSelectedIndex(0));
            Gui.click(editor, "okBtk");
            assertEquals(st.juniorDay.getId(),
                    st.core.getDatabase().getCheckpointsTable().iterator().next().getStageId());
            var rows = Gui.treeRows(st.core);
            var label = st.core.getDatabase().getCheckpointsTable().iterator().next().getLabel(false);
            // The moved checkpoint's label must follow "1. Junior Day" directly and appear only
            // once in the tree.
            assertEquals(label, rows.get(rows.indexOf("1. Junior Day") + 1), rows.toString());
            assertEquals(1, rows.stream().filter(label::equals).count(), rows.toString());
        });
    }

    @Test
    void deletingAnEmptyCheckpointShowsItsStage() {
        with(st -> {
            Gui.run(() -> st.core.showEntity(st.cpt));
            // Deleting the only checkpoint raises a message containing "checkpoint" and empties
            // the table. The window then shows its stage panel on the Checkpoints tab.
            assertTrue(Gui.clickForDialog(Gui.view(st.core), "deleteCheckpointBtn").contains("checkpoint"));
            assertFalse(st.core.getDatabase().getCheckpointsTable().iterator().hasNext());
            var panel = assertInstanceOf(StagePanel.class, Gui.view(st.core));
            assertEquals(CheckpointReporter.LABEL_CHECKPOINTS, Gui.call(panel::getCurrentTabLabel));
        });
    }

    @Test
    void typedTimeWithABadHourOrALetterKeepsTheChosenTime() {
        with(st -> {
            Gui.run(() -> st.core.massAddSighting(st.cpt));
            var panel = assertInstanceOf(AddLocationSightingPanel.class, Gui.view(st.core));
            Gui.click(panel, "timeGivenRadio");
            // Records the time chosen when the given-time mode is selected. Each bad entry, an
            // hour of 25 or a letter, is posted with an action event and must leave getDateTime
            // unchanged.
            var chosen = Gui.call(panel::getDateTime);
            JFormattedTextField field = Gui.get(panel, "timeField");
            for (var typed : new String[]{"2561", "12x4"}) {
                Gui.run(() -> {
                    field.setText(typed);
                    field.postActionEvent();
                });
                assertEquals(chosen, Gui.call(panel::getDateTime));
            }
        });
    }
}
