/*
 * Swing form for creating or editing one event through a mutable working copy, whose getOriginal()
 * is null when the event is new. The constructor fills a sorted time-zone list, then loads the
 * fields either from the original or from defaults for a new event. OK runs checkAndApplyForm,
 * which validates the input and writes only changed values into the copy, then commits it and
 * keeps the result for getNewEntity before notifying listeners with CMD_SUBMIT. Cancel only
 * notifies listeners with CMD_CANCEL. Any failure shows an error dialog, leaves the form open and
 * sends no notification. The "Use System time-zone" checkbox disables the zone list, and the event
 * then records no zone.
 */
package com.brivolor.checkpointreporter.ui.event;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.EntityEditor;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.AbstractMutableEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EventEditPanel extends JPanel implements DefaultButtonView, EntityNavigator, EntityEditor<AbstractEvent> {

    /**
     * Action commands sent to registered listeners. CMD_SUBMIT is sent only after a successful
     * commit, so a listener can read getNewEntity at that point.
     */
    public static final String CMD_SUBMIT = "submit";
    public static final String CMD_CANCEL = "cancel";
    
    /**
     * Creates new form EventEditPanel
     */
    public EventEditPanel(CheckpointReporter core, AbstractMutableEvent evt) {
        // initComponents must run first. Every component used below is created there, along with
        // placeholder text and combo items that the following steps overwrite.
        initComponents();
        this.core = core;
        this.evt = evt;
        listeners = new ActionListenerList();
        AbstractEvent orig = evt.getOriginal();
        {
            // The available zone ids are copied into a list and sorted in natural (alphabetical)
            // order, because sort(null) uses the elements' own ordering.
            ArrayList<String> zones = new ArrayList<>(ZoneId.getAvailableZoneIds());
            zones.sort(null);
            // Removes the designer's placeholder items before the real zone ids are added.
            tzList.removeAllItems();
            for (String zone : zones) {
                tzList.addItem(zone);
            }
        }
        // A non-null original means an existing event is being edited.
        if (orig != null) {
            ZoneId tz = orig.getTZ();
            nameField.setText(orig.getName());
            locationField.setText(orig.getLocation());
            // A null zone on the original means the event follows the system zone. In that case
            // the list only displays the system default and is disabled with the checkbox ticked,
            // which checkAndApplyForm reads as "record no zone".
            if (tz != null) {
                tzList.setSelectedItem(tz.getId());
                tzList.setEnabled(true);
                tzSystemCheck.setSelected(false);
            } else {
                tzList.setSelectedItem(ZoneId.systemDefault().getId());
                tzSystemCheck.setSelected(true);
                tzList.setEnabled(false);
            }
            setName("Edit Event");
        } else {
            // For a new event Cancel is disabled, so OK is the only button that leaves the form.
            cancelBtn.setEnabled(false);
            tzList.setSelectedItem(ZoneId.systemDefault().getId());
            tzSystemCheck.setSelected(true);
            tzList.setEnabled(false);
            // Clearing the fields replaces the designer's placeholder text, such as "Event name",
            // which would otherwise be saved as real values.
            nameField.setText(null);
            locationField.setText(null);
            setName("New Event");
        }
    }
    
    @Override
    public AbstractEvent getRelatedEvent() {
        // Returns the event being edited, or null while creating one. The newly committed event is
        // available only from getNewEntity.
        return evt.getOriginal();
    }

    /**
     * The panel relates only to an event, so this and the other navigator lookups return null.
     */
    @Override
    public AbstractDivision getRelatedDivision() {
        return null;
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        return null;
    }

    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        return null;
    }

    @Override
    public AbstractStage getRelatedStage() {
        return null;
    }

    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        return null;
    }

    @Override
    public boolean isAddingMore() {
        // Always false, because one OK commits a single event and closes the flow with CMD_SUBMIT.
        return false;
    }
    
    @Override
    public JButton getDefaultButton() {
        // OK is offered as the default button; Cancel is marked not default-capable in
        // initComponents.
        return okBtk;
    }
    
    @Override
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }
    
    @Override
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    @Override
    public ActionListener[] getActionListeners() {
        return listeners.get();
    }

    @Override
    public AbstractEvent getNewEntity() {
        // Null until OK has committed successfully; after that it holds what evt.commit()
        // returned.
        return newEvt;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        locationLabel = new javax.swing.JLabel();
        locationField = new javax.swing.JTextField();
        tzLabel = new javax.swing.JLabel();
        tzList = new javax.swing.JComboBox<>();
        tzSystemCheck = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        okBtk = new javax.swing.JButton();

        // When the panel itself gains focus, it hands focus to the name field.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // Labels and inputs share the width 30/70. The five rows (name, location, two time-zone
        // rows, buttons) take 30/30/15/15/10 of the spare height.
        layout.columnWeights = new double[] {0.3, 0.7};
        layout.rowWeights = new double[] {0.3, 0.3, 0.15, 0.15, 0.1};
        setLayout(layout);

        nameLabel.setDisplayedMnemonic('N');
        nameLabel.setLabelFor(nameField);
        nameLabel.setText("Name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(nameLabel, gridBagConstraints);

        nameField.setText("Event name");
        nameField.setToolTipText("Name of the event");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(nameField, gridBagConstraints);

        locationLabel.setDisplayedMnemonic('L');
        locationLabel.setLabelFor(locationField);
        locationLabel.setText("Location");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(locationLabel, gridBagConstraints);

        locationField.setText("Event Location");
        locationField.setToolTipText("Geographic location of the event as a whole");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(locationField, gridBagConstraints);

        tzLabel.setDisplayedMnemonic('Z');
        tzLabel.setLabelFor(tzList);
        tzLabel.setText("Time-Zone");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The time-zone label spans rows 2 and 3, so it sits beside both the list and the
        // checkbox.
        gridBagConstraints.gridheight = 2;
        add(tzLabel, gridBagConstraints);

        // These items are placeholders that the constructor replaces with real zone ids.
        tzList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        tzList.setToolTipText("What time-zone the event uses overall");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(tzList, gridBagConstraints);

        tzSystemCheck.setMnemonic('S');
        tzSystemCheck.setText("Use System time-zone");
        tzSystemCheck.setToolTipText("If selected, always use the system time-zone (do not record a time-zone in the log file)");
        tzSystemCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tzSystemCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(tzSystemCheck, gridBagConstraints);

        cancelBtn.setMnemonic('C');
        cancelBtn.setText("Cancel");
        // Cancel is excluded from being a default button.
        cancelBtn.setDefaultCapable(false);
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelBtn);

        okBtk.setText("OK");
        okBtk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okBtkActionPerformed(evt);
            }
        });
        buttonPanel.add(okBtk);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(buttonPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void tzSystemCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tzSystemCheckActionPerformed
        // Ticking the checkbox disables the list. The selection is kept, but checkAndApplyForm
        // ignores it while the box is ticked.
        tzList.setEnabled(!tzSystemCheck.isSelected());
    }//GEN-LAST:event_tzSystemCheckActionPerformed

    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        // Cancel notifies listeners without touching evt, so nothing typed into the form is
        // applied or committed.
        listeners.actionPerformed(this, CMD_CANCEL);
    }//GEN-LAST:event_cancelBtnActionPerformed

    private void okBtkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBtkActionPerformed
        // Validation problems arrive as VerifyError. The dialog shows the message and the method
        // returns before commit, leaving the form open for correction.
        try {
            checkAndApplyForm();
        } catch (VerifyError ex) {
            JOptionPane.showMessageDialog(this, "Failed to commit the event:\n" + ex.toString(), "Failed to commit event", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // On DatabaseException the error is logged at SEVERE and shown in a dialog. Listeners
            // are not told and newEvt keeps its previous value, so the user can press OK again.
            newEvt = this.evt.commit();
        } catch (DatabaseException ex) {
            Logger.getLogger(EventEditPanel.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Failed to commit the event:\n" + ex.toString(), "Failed to commit event", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Listeners hear CMD_SUBMIT only after both validation and commit succeed, with newEvt
        // already set.
        listeners.actionPerformed(this, CMD_SUBMIT);
    }//GEN-LAST:event_okBtkActionPerformed

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
         nameField.requestFocusInWindow();
    }//GEN-LAST:event_formFocusGained

    /**
     * Copies form values into evt, calling a setter only where the value differs from the
     * original. For a new event (orig null), the name and any non-empty location are always set. A
     * blank name throws VerifyError before any setter runs, so a failed check leaves evt
     * unchanged.
     */
    private void checkAndApplyForm() throws VerifyError {
        AbstractEvent orig = evt.getOriginal();        
        String name = nameField.getText();
        String location = locationField.getText();
        // The zone name is read even when the system checkbox is ticked; it is used only in the
        // non-system branch below.
        String tzName = tzList.getSelectedItem().toString();
        boolean tzSys = tzSystemCheck.isSelected();
        
        if (name.isBlank()) {
            throw new VerifyError("Event name must not be blank.");
        }
        
        // A new event always gets its name; an existing one only when the text differs from the
        // stored name.
        if (orig == null || !name.equals(orig.getName())) {
            evt.setName(name);
        }
        
        // For an existing event, empty text clears a stored location, and empty text with nothing
        // stored does nothing. Any other text is set only when it differs: stored "Hall A" and
        // typed "Hall A" leaves evt alone, while typed "Hall B" calls setLocation("Hall B").
        if (orig != null) {
            String origLocation = orig.getLocation();
            if (location.isEmpty()) {
                if (origLocation != null) {
                    evt.clearLocation();
                }
            } else if (origLocation == null || !origLocation.equals(location)) {
                evt.setLocation(location);
            }
        } else if (!location.isEmpty()) {
            evt.setLocation(location);
        }

        // With the system zone chosen, a zone is cleared only if the original had one. A new event
        // simply gets no zone.
        if (tzSys) {
            if (orig != null && orig.getTZ() != null) {
                evt.clearTZ();
            }
        } else {
            ZoneId origTZ = null;
            if (orig != null) {
                origTZ = orig.getTZ();
            }
            // Sets the zone when there was none or the id changed. For example, original "UTC"
            // with "Europe/Paris" selected calls setTZ("Europe/Paris"), while the same id leaves
            // evt untouched.
            if (origTZ == null || !origTZ.getId().equals(tzName)) {
                evt.setTZ(tzName);
            }
        }
    }
    
    private final CheckpointReporter core;
    /**
     * Result of the last successful commit, read through getNewEntity.
     */
    private AbstractEvent newEvt;
    /**
     * Mutable working copy that receives the form's changes. A null getOriginal() tells a new
     * event apart from an edit.
     */
    private final AbstractMutableEvent evt;
    /**
     * Listeners notified with CMD_SUBMIT or CMD_CANCEL through the panel's add/remove methods.
     */
    private final ActionListenerList listeners;
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JTextField locationField;
    private javax.swing.JLabel locationLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JButton okBtk;
    private javax.swing.JLabel tzLabel;
    private javax.swing.JComboBox<String> tzList;
    private javax.swing.JCheckBox tzSystemCheck;
    // End of variables declaration//GEN-END:variables
}
