/*
 * Drives the event editor on a fresh program through the Gui helper. A blank name must be refused
 * with a dialog and store nothing. A named event must be stored with no zone. A second event, for
 * which a zone is picked from the list, must keep that zone.
 */
package com.brivolor.checkpointreporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.checkpointreporter.ui.event.EventEditPanel;
import com.brivolor.checkpointreporter.ui.event.EventPanel;

import java.time.ZoneId;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class CheckpointReporterTest {

    @Test
    void newEventEditorRefusesBlankNameAndCreatesNamedEvent() {
        Gui.with(core -> {
            var editor = assertInstanceOf(EventEditPanel.class, Gui.view(core));

            // The click opens a modal dialog, so clickForDialog answers it and returns its text
            // instead of blocking the test.
            var message = Gui.clickForDialog(editor, "okBtk");
            assertTrue(message.contains("Event name must not be blank."), message);
            assertFalse(core.getDatabase().getEventTable().iterator().hasNext());

            Gui.type(editor, "nameField", "Spring Rally");
            Gui.click(editor, "okBtk");

            var evt = core.getDatabase().getEventTable().iterator().next();
            assertEquals("Spring Rally", evt.getName());
            // No zone control was touched for this first event, and the stored event must carry no
            // zone.
            assertNull(evt.getTZ());
            assertInstanceOf(EventPanel.class, Gui.view(core));

            Gui.run(core::addEvent);
            var next = assertInstanceOf(EventEditPanel.class, Gui.view(core));
            Gui.type(next, "nameField", "Paris Rally");
            // tzSystemCheck is toggled before a zone is picked from tzList, which is the order the
            // form is driven in here.
            Gui.click(next, "tzSystemCheck");
            Gui.run(() -> ((JComboBox<?>) Gui.get(next, "tzList")).setSelectedItem("Europe/Paris"));
            Gui.click(next, "okBtk");
            // The event is looked up by name because the table now holds two events.
            assertEquals(ZoneId.of("Europe/Paris"), core.getDatabase().getEventTable().getContent().stream()
                    .filter(e -> e.getName().equals("Paris Rally")).findFirst().orElseThrow().getTZ());
        });
    }
}
