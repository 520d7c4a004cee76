package com.brivolor.checkpointreporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivolor.checkpointreporter.ui.event.EventEditPanel;
import com.brivolor.checkpointreporter.ui.event.EventPanel;

import org.junit.jupiter.api.Test;

class CheckpointReporterTest {

    @Test
    void newEventEditorRefusesBlankNameAndCreatesNamedEvent() {
        Gui.with(core -> {
            var editor = assertInstanceOf(EventEditPanel.class, Gui.view(core));

            var message = Gui.clickForDialog(editor, "okBtk");
            assertTrue(message.contains("Event name must not be blank."), message);
            assertFalse(core.getDatabase().getEventTable().iterator().hasNext());

            Gui.type(editor, "nameField", "Spring Rally");
            Gui.click(editor, "okBtk");

            var evt = core.getDatabase().getEventTable().iterator().next();
            assertEquals("Spring Rally", evt.getName());
            assertInstanceOf(EventPanel.class, Gui.view(core));
        });
    }
}
