/*
 * Drives the competitor screens through the Gui helper. It covers bulk adding, editing one or
 * several competitors, status changes, the division check, cancel, and the on-screen numeric pad.
 * Every test runs on a new program wrapped in a Station. It works the panels through their private
 * fields on the event dispatch thread, then checks both the stored competitors and what the view
 * shows.
 */
package com.brivolor.checkpointreporter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.Gui;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.ui.competitor.CompetitorEditPanel;
import com.brivolor.checkpointreporter.ui.competitor.MultiCompetitorEditPanel;
import com.brivolor.checkpointreporter.ui.competitor.NewCompetitorPanel;
import com.brivolor.checkpointreporter.ui.components.TouchNumericPad;
import com.brivolor.checkpointreporter.ui.components.TouchSpinner;
import com.brivolor.checkpointreporter.ui.division.DivisionPanel;

import java.awt.Window;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class CompetitorsTest {

    /** An event with divisions Open and Junior, Open holding competitor 5, and a reported checkpoint. */
    static final class Station {
        final CheckpointReporter core;
        /**
         * These fields are set inside the constructor's event-thread run. Gui.run waits for that
         * run, so they are filled once the constructor returns.
         */
        AbstractDivision open;
        AbstractDivision junior;
        AbstractCheckpoint cpt;

        /**
         * All data is created in a single event-thread step before any test touches the UI.
         */
        Station(CheckpointReporter core) {
            this.core = core;
            Gui.run(() -> {
                var evt = core.getDatabase().getEventTable().createEvent().setName("Rally").commit();
                var loc = evt.addLocation().setName("Base").commit();
                open = evt.addDivision().setName("Open").commit();
                junior = evt.addDivision().setName("Junior").commit();
                // Stage and checkpoint are built in one chain off the stage's commit, and only the
                // checkpoint is kept.
                cpt = open.addStage().setName("Day 1").setOrder(1).commit().addCheckpoint().setLocation(loc)
                        .setNumber(1).setOrder(1).setIsReported(true).commit();
                open.addCompetitor().setNumber(5).commit();
            });
        }

        /**
         * Each call searches the table again, so it sees an entity replaced by a commit or given a
         * new number. It throws NoSuchElementException when the number is absent.
         */
        AbstractCompetitor competitor(int number) {
            return core.getDatabase().getCompetitorsTable().getContent().stream()
                    .filter(c -> c.getNumber() == number).findFirst().orElseThrow();
        }

        /**
         * The numbers are sorted so comparisons do not depend on the division's order.
         */
        List<Integer> numbers(AbstractDivision div) {
            return Gui.call(() -> div.getCompetitors().stream().map(AbstractCompetitor::getNumber).sorted()
                    .collect(Collectors.toList()));
        }

        /** Opens the single competitor editor and chooses a status on it. */
        CompetitorEditPanel edit(AbstractCompetitor cmp, String statusRadio) {
            // statusRadio names a button inside the nested statusPanel, not one on the editor
            // itself. Null leaves the status as loaded.
            Gui.run(() -> core.editEntity(cmp));
            var editor = assertInstanceOf(CompetitorEditPanel.class, Gui.view(core));
            if (statusRadio != null) {
                Gui.click(Gui.get(editor, "statusPanel"), statusRadio);
            }
            return editor;
        }
    }

    /**
     * Through Gui.with, each test gets its own program and Station, and the program is stopped
     * even when the test fails.
     */
    private static void with(Consumer<Station> job) {
        Gui.with(core -> job.accept(new Station(core)));
    }

    /**
     * Both spinners are set in one event-thread step. The bounds are inclusive, so 4 to 6 covers
     * three numbers.
     */
    private static void range(NewCompetitorPanel panel, int first, int last) {
        Gui.run(() -> {
            ((TouchSpinner) Gui.get(panel, "startSpinner")).setValue(first);
            ((TouchSpinner) Gui.get(panel, "endSpinner")).setValue(last);
        });
    }

    /**
     * Copies the list model's elements in display order.
     */
    private static List<Object> listed(NewCompetitorPanel panel) {
        return Gui.call(() -> {
            JList<?> list = Gui.get(panel, "numberList");
            var out = new java.util.ArrayList<Object>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                out.add(list.getModel().getElementAt(i));
            }
            return out;
        });
    }

    @Test
    void bulkAddSkipsNumbersAlreadyThereOnlyWhenIgnoringDuplicates() {
        with(st -> {
            Gui.run(() -> st.core.massAddCompetitors(st.open));
            var panel = assertInstanceOf(NewCompetitorPanel.class, Gui.view(st.core));
            // With ignoreDuplicatesCheck ticked, 5 already exists in Open, so the range 4 to 6
            // lists only 4 and 6. Adding 9 then gives 4, 6, 9.
            Gui.click(panel, "ignoreDuplicatesCheck");
            range(panel, 4, 6);
            Gui.click(panel, "addRangeBtn");
            range(panel, 9, 9);
            Gui.click(panel, "addOneBtn");
            assertEquals(List.of(4, 6, 9), listed(panel));
            Gui.click(panel, "okBtk");
            // OK stores the listed numbers alongside the existing 5.
            assertEquals(List.of(4, 5, 6, 9), st.numbers(st.open));

            Gui.run(() -> st.core.massAddCompetitors(st.open));
            var again = (NewCompetitorPanel) Gui.view(st.core);
            // ignoreDuplicatesCheck is not clicked on this new panel, so 9, already stored, is
            // listed again.
            range(again, 9, 10);
            Gui.click(again, "addRangeBtn");
            assertEquals(List.of(9, 10), listed(again));
        });
    }

    @Test
    void removeSelectedRemovesOnlyThePickedNumbers() {
        with(st -> {
            Gui.run(() -> st.core.massAddCompetitors(st.junior));
            var panel = (NewCompetitorPanel) Gui.view(st.core);
            range(panel, 1, 6);
            Gui.click(panel, "addRangeBtn");
            // Indices 1 and 2 hold 2 and 3 of the range 1 to 6, which leaves 1, 4, 5, 6 after
            // removal.
            Gui.run(() -> ((JList<?>) Gui.get(panel, "numberList")).setSelectedIndices(new int[]{1, 2}));
            Gui.click(panel, "removeSelectedBtn");
            assertEquals(List.of(1, 4, 5, 6), listed(panel));
            // A second click must remove nothing more, so no other rows may be left selected after
            // a removal.
            Gui.click(panel, "removeSelectedBtn");
            assertEquals(List.of(1, 4, 5, 6), listed(panel));
        });
    }

    @Test
    void editingTheNumberKeepsTheTimes() {
        with(st -> {
            // The finish time is truncated to whole seconds and later compared as an instant, so
            // neither sub-second precision nor the stored zone affects the check.
            var finish = ZonedDateTime.now().minusHours(1).truncatedTo(ChronoUnit.SECONDS);
            Gui.run(() -> st.competitor(5).update().setStatus("FINISHED").setStartTime()
                    .setFinishTime(finish).commit());
            // The start time is read before editing so it can be compared after the renumbering.
            var start = st.competitor(5).getStartTime();
            var editor = st.edit(st.competitor(5), null);
            // Only the number changes, and both times must carry over to competitor 15.
            Gui.run(() -> ((TouchSpinner) Gui.get(editor, "numberField")).setValue(15));
            Gui.click(editor, "okBtk");
            assertEquals(finish.toInstant(), st.competitor(15).getFinishTime().toInstant());
            assertEquals(start, st.competitor(15).getStartTime());
        });
    }

    @Test
    void eliminatedTakesATypedReasonOrNone() {
        with(st -> {
            Gui.call(() -> st.open.addCompetitor().setNumber(6).commit());
            var editor = st.edit(st.competitor(5), "stateEliminatedRadio");
            // The reason is typed into the editable combo box's editor component, as a free-text
            // reason.
            Gui.run(() -> ((JTextComponent) ((JComboBox<?>) Gui.get(Gui.get(editor, "statusPanel"), "reasonList"))
                    .getEditor().getEditorComponent()).setText("lost map"));
            Gui.click(editor, "okBtk");
            assertEquals("ELIMINATED", st.competitor(5).getStatus());
            assertEquals("lost map", st.competitor(5).getStatusReason());

            var other = st.edit(st.competitor(6), "stateEliminatedRadio");
            // No reason is typed for 6, so the stored reason must be null rather than empty text.
            Gui.click(other, "okBtk");
            assertEquals("ELIMINATED", st.competitor(6).getStatus());
            assertNull(st.competitor(6).getStatusReason());
            // Eliminating competitor 6 also gives it a finish time.
            assertTrue(st.competitor(6).getFinishTime() != null);
        });
    }

    @Test
    void finishedSetBackToActiveComesAgainAtTheCheckpoint() {
        with(st -> {
            // The competitor starts FINISHED with a reason and a finish time, and returning to
            // active must clear both.
            Gui.run(() -> st.competitor(5).update().setStatus("FINISHED").setStatusReason("x")
                    .setFinishTime(ZonedDateTime.now().minusHours(1)).commit());
            var editor = st.edit(st.competitor(5), "stateActiveRadio");
            Gui.click(editor, "okBtk");
            assertNull(st.competitor(5).getFinishTime());
            assertNull(st.competitor(5).getStatusReason());
            // The checkpoint's competitorsTable must list competitor 5 again, as the only
            // competitor in Open.
            Gui.run(() -> st.core.showEntity(st.cpt));
            JTable toCome = Gui.get(Gui.view(st.core), "competitorsTable");
            assertEquals(1, Gui.call(toCome::getRowCount));
        });
    }

    @Test
    void massEditMovesSeveralIntoAnotherStatusAndDivision() {
        with(st -> {
            Gui.call(() -> st.open.addCompetitor().setNumber(6).commit());
            // Opens Open's panel at the competitors label so its table can be selected.
            Gui.run(() -> st.core.showEntity(st.open, CheckpointReporter.LABEL_COMPETITORS));
            var divPanel = assertInstanceOf(DivisionPanel.class, Gui.view(st.core));
            Gui.run(() -> ((JTable) Gui.get(divPanel, "competitorsTable")).selectAll());
            Gui.click(divPanel, "editCompetitorBtn");
            var editor = assertInstanceOf(MultiCompetitorEditPanel.class, Gui.view(st.core));
            assertEquals("Edit Competitors - Checkpoint Reporter", Gui.title(st.core));
            Gui.run(() -> {
                for (var check : new String[]{"changeDivisionCheck", "changeStatusCheck"}) {
                    // Each box is clicked only when unticked, because doClick toggles and a second
                    // click would untick it.
                    if (!((AbstractButton) Gui.get(editor, check)).isSelected()) {
                        ((AbstractButton) Gui.get(editor, check)).doClick(0);
                    }
                }
                ((JComboBox<?>) Gui.get(editor, "divList")).setSelectedItem("Junior");
                ((AbstractButton) Gui.get(Gui.get(editor, "statusPanel"), "stateActiveRadio")).doClick(0);
            });
            Gui.click(editor, "okBtk");
            // After OK, the program returns to the same division panel instance.
            assertEquals(divPanel, Gui.view(st.core));
            // Both selected competitors move to Junior and become ACTIVE.
            assertEquals(List.of(5, 6), st.numbers(st.junior));
            assertEquals("ACTIVE", st.competitor(5).getStatus());
            assertEquals("ACTIVE", st.competitor(6).getStatus());
        });
    }

    @Test
    void competitorWithoutADivisionIsRefused() {
        with(st -> {
            var editor = st.edit(st.competitor(5), null);
            // Index -1 leaves no division selected, so OK must answer with a dialog instead of
            // saving.
            Gui.run(() -> ((JComboBox<?>) Gui.get(editor, "divList")).setSelectedIndex(-1));
            assertTrue(Gui.clickForDialog(editor, "okBtk").contains("A division must be selected."));
        });
    }

    @Test
    void cancelTellsTheEditorsListenersItWasCancelled() {
        with(st -> {
            var editor = st.edit(st.competitor(5), "stateActiveRadio");
            var commands = new java.util.ArrayList<String>();
            // The listener is added after the editor opens, so only the cancel click's command is
            // recorded.
            editor.addActionListener(e -> commands.add(e.getActionCommand()));
            Gui.click(editor, "cancelBtn");
            assertEquals(List.of(CompetitorEditPanel.CMD_CANCEL), commands);
            // Cancelling discards the chosen active status, so 5 keeps its initial NEW.
            assertEquals("NEW", st.competitor(5).getStatus());
        });
    }

    /** The on-screen numeric pad that is showing, or null. */
    private static TouchNumericPad numpad() {
        // The pad shows as the content pane of its own JFrame, so every open window is scanned
        // rather than the editor.
        return Gui.call(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getContentPane() instanceof TouchNumericPad) {
                    return (TouchNumericPad) ((JFrame) w).getContentPane();
                }
            }
            return null;
        });
    }

    @Test
    void numpadEnterOnAnEmptyPadKeepsTheNumberAndClosesThePad() {
        with(st -> {
            var editor = st.edit(st.competitor(5), null);
            TouchSpinner spinner = Gui.get(editor, "numberField");
            Gui.click(spinner, "numpadBtn");
            var pad = numpad();
            Gui.run(() -> {
                // The pad is cleared first, then the button at index 11 of its btn array is
                // pressed on the empty pad.
                pad.clear();
                ((JButton[]) Gui.get(pad, "btn"))[11].doClick(0);
            });
            // A null result means no pad window is showing any more.
            assertNull(numpad());
            assertEquals(5, Gui.call(spinner::getValue));
        });
    }
}
