/*
 * Swing form that edits one AbstractMutableLocation, whether it is new or a copy of a saved
 * original, and sets its parent event, name, geographic description and time-zone. The constructor
 * fills the event and zone lists and seeds the fields from the original, or uses defaults when
 * there is none. Pressing OK validates the fields into the mutable location, commits it, keeps the
 * committed result as the new entity and then sends CMD_SUBMIT. Cancel keeps the original instead
 * and sends CMD_CANCEL. Callers read getNewEntity and isAddingMore after either command, and the
 * EntityNavigator getters expose only the selected event and the original location.
 */
package com.brivolor.checkpointreporter.ui.location;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.EntityEditor;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.EventTable;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.AbstractMutableLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;
import com.brivolor.checkpointreporter.ui.event.EventComboBoxModel;
import com.brivolor.checkpointreporter.ui.event.EventEditPanel;

import java.awt.event.ActionListener;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Edit Location form
 */
public class LocationEditPanel extends javax.swing.JPanel implements DefaultButtonView, EntityNavigator, EntityEditor<AbstractLocation>
{
    /** Submit command sent to action listeners */
    public final static String CMD_SUBMIT = "submit";
    /** Cancel command sent to action listeners */
    public final static String CMD_CANCEL = "cancel";

    // Data
    /** The data location */
    private final AbstractMutableLocation loc;
    /** The new location, or old location if cancelled */
    private AbstractLocation newLoc;
    
    /** The action listeners. */
    private final ActionListenerList listeners;
    /** The event list model */
    private final EventComboBoxModel eventListModel;
    /** The application core */
    private final CheckpointReporter core;

    // Swing form components
    private javax.swing.JCheckBox addMoreCheck;
    /**
     * Holds Cancel, OK and Add More in one row that spans both grid columns.
     */
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JLabel eventLabel;
    /**
     * Declared with String items, but the constructor installs eventListModel, and the selected
     * event is always read back through that model rather than through getSelectedItem.
     */
    private javax.swing.JComboBox<String> eventList;
    private javax.swing.JTextField locationField;
    private javax.swing.JLabel locationLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    /**
     * Returned by getDefaultButton; its click runs okBtkActionPerformed, the only path that
     * commits the location.
     */
    private javax.swing.JButton okBtk;
    /**
     * When ticked, the location keeps no zone of its own because checkAndApplyForm calls clearTZ,
     * and tzList is disabled.
     */
    private javax.swing.JCheckBox tzEvtCheck;
    private javax.swing.JLabel tzLabel;
    /**
     * Holds the zone ID strings loaded by the constructor; its selection is written to the
     * location only when tzEvtCheck is clear.
     */
    private javax.swing.JComboBox<String> tzList;

    /**
     * Creates new form LocationEditPanel
     * @param core the application core
     * @param newLoc the mutable location to edit; its original is null when creating a new location
     */
    public LocationEditPanel(CheckpointReporter core, AbstractMutableLocation newLoc)
    {
        // Must run first, because every Swing field used below is null until it creates them.
        initComponents();

        this.core = core;
        
        // The parameter named newLoc is stored as loc; the newLoc field stays null until OK
        // succeeds or Cancel is pressed.
        this.loc = newLoc;
        this.listeners = new ActionListenerList();
        
        // Load the event list
        AbstractLocation orig = newLoc.getOriginal();
        // The mutable location must already carry an event, because it is dereferenced at once;
        // its table must be an EventTable or the cast below throws ClassCastException.
        AbstractEvent evt = newLoc.getEvent();
        
        this.eventListModel = new EventComboBoxModel((EventTable)evt.getTable());
        
        // Reload before installing the model so the list holds the current events, then select the
        // location's own event in the combo box.
        this.eventListModel.reload();
        this.eventList.setModel(this.eventListModel);
        this.eventListModel.setSelectedEntity(evt, this.eventList);

        // Load the TZ list
        ArrayList<String> zones = new ArrayList<>(ZoneId.getAvailableZoneIds());
        // A null comparator sorts the zone IDs in natural String order, e.g. "America/New_York"
        // before "Europe/London"; removeAllItems then drops the placeholder items from
        // initComponents.
        zones.sort(null);
        this.tzList.removeAllItems();
        for (String zone: zones)
            this.tzList.addItem(zone);

        // Check if making new or editing.
        if (orig != null)
        {
            // Editing an existing location: a null zone means the location follows its event's
            // zone.
            ZoneId tz = orig.getTZ();

            this.nameField.setText(orig.getName());
            this.locationField.setText(orig.getLocation());
            
            if (tz != null)
            {
                // The location has its own zone, so select it and allow editing with the event
                // checkbox cleared.
                this.tzList.setSelectedItem(tz.getId());
                this.tzList.setEnabled(true);
                this.tzEvtCheck.setSelected(false);
            }
            else
            {
                // The zone is inherited, so the event's effective zone is shown greyed out and
                // unticking the box starts from it.
                this.tzList.setSelectedItem(evt.getEffectiveTZ().getId());
                this.tzEvtCheck.setSelected(true);
                this.tzList.setEnabled(false);
            }
            
            // Add More applies only when creating, so it is forced off and locked while editing.
            this.addMoreCheck.setEnabled(false);
            this.addMoreCheck.setSelected(false);
            // The component name carries the original name, e.g. "Edit Location: Base".
            this.setName("Edit Location: " + orig.getName());
        }
        else
        {
            // New location: setText(null) empties both fields and replaces the placeholder text
            // set in initComponents.
            this.nameField.setText(null);
            this.locationField.setText(null);
            // The system default zone is preselected but disabled; it matters only if the user
            // unticks the event checkbox.
            this.tzList.setSelectedItem(ZoneId.systemDefault().getId());
            
            // We will snap to the event TZ when TZ box ticked
            this.tzEvtCheck.setSelected(true);
            this.tzList.setEnabled(false);
            
            // Add More starts enabled but unticked unless a caller uses setAddMore.
            this.addMoreCheck.setEnabled(true);
            this.setName("New Location");
        }
    }

    /**
     * Gets the parent event, if relevant
     * @return the event, null if there isn't one
     */
    @Override
    public AbstractEvent getRelatedEvent()
    {
        // Reads the live combo selection, so it can differ from the location's saved event until
        // OK is pressed.
        return this.eventListModel.getSelectedEntity(eventList);
    }

    /**
     * Gets the parent division, if relevant
     * @return the division, null if there isn't one
     */
    @Override
    public AbstractDivision getRelatedDivision()
    {
        // This form has no division, competitor, stage or checkpoint context, so these getters
        // always return null.
        return null;
    }
    
    /**
     * Gets the parent location, if relevant
     * @return the location, null if there isn't one
     */
    @Override
    public AbstractLocation getRelatedLocation()
    {
        // Returns the saved location, not the edited copy; it is null while creating a new one.
        return this.loc.getOriginal();
    }

    /**
     * Gets the parent entry, if relevant
     * @return the competitor, null if there isn't one
     */
    @Override
    public AbstractCompetitor getRelatedCompetitor()
    {
        return null;
    }

    /**
     * Gets the parent stage, if relevant
     * @return the stage, null if there isn't one
     */
    @Override
    public AbstractStage getRelatedStage()
    {
        return null;
    }

    /**
     * Gets the parent checkpoint, if relevant
     * @return the checkpoint, null if there isn't one
     */
    @Override
    public AbstractCheckpoint getRelatedCheckpoint()
    {
        return null;
    }

    /**
     * Get the default button
     * @return the "OK" button.
     */
    @Override
    public JButton getDefaultButton()
    {
        return this.okBtk;
    }

    /**
     * Get the new entity.
     * @return the entity that was created, updated, or the old entity if cancelled.
     */
    @Override
    public AbstractLocation getNewEntity()
    {
        // Null until OK succeeds or Cancel is pressed; after Cancel it is the original, which is
        // null for a new location.
        return this.newLoc;
    }
    
    /**
     * Set the "add more" checkbox state
     * @param checked 
     */
    public void setAddMore(boolean checked)
    {
        // Can tick the box even when the constructor disabled it for editing, because setSelected
        // ignores the enabled state.
        this.addMoreCheck.setSelected(checked);
    }

    /**
     * Check if the "add more" checkbox is selected.
     * @return whether "add more" is checked
     */
    @Override
    public boolean isAddingMore()
    {
        return this.addMoreCheck.isSelected();
    }
    
    /**
     * Adds an action listener
     * @param l the listener to add
     */
    @Override
    public void addActionListener(ActionListener l)
    {
        this.listeners.add(l);
    }
    
    /**
     * Removes an action listener
     * @param l the listener to remove
     */
    @Override
    public void removeActionListener(ActionListener l)
    {
        this.listeners.remove(l);
    }
    
    /**
     * Gets the registered action listeners for this model.
     * 
     * @return array of listeners
     */
    @Override
    public ActionListener[] getActionListeners()
    {
        return this.listeners.get();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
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
        tzEvtCheck = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        okBtk = new javax.swing.JButton();
        addMoreCheck = new javax.swing.JCheckBox();
        eventLabel = new javax.swing.JLabel();
        eventList = new javax.swing.JComboBox<>();

        // Focus that reaches the panel itself is passed on to the name field by formFocusGained.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        // Six rows: event (0), name (1), location (2), time-zone across rows 3 and 4, buttons (5);
        // the column weights give labels 30% and fields 70% of the spare width.
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWeights = new double[] {0.3, 0.7};
        layout.rowWeights = new double[] {0.1, 0.25, 0.25, 0.15, 0.15, 0.1};
        setLayout(layout);

        nameLabel.setDisplayedMnemonic('N');
        nameLabel.setLabelFor(nameField);
        nameLabel.setText("Name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(nameLabel, gridBagConstraints);

        nameField.setText("Location Name");
        nameField.setToolTipText("A name for the location (e.g. \"Base\")");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(nameField, gridBagConstraints);

        locationLabel.setDisplayedMnemonic('L');
        locationLabel.setLabelFor(locationField);
        locationLabel.setText("Location");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        add(locationLabel, gridBagConstraints);

        locationField.setText("Geographic location");
        locationField.setToolTipText("A description of where this location is actually positioned geographically.  e.g. street address, GPS co-ordinates.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(locationField, gridBagConstraints);

        tzLabel.setDisplayedMnemonic('Z');
        tzLabel.setText("Time-Zone");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // The label spans rows 3 and 4 so that it sits beside both the zone list and the checkbox.
        gridBagConstraints.gridheight = 2;
        add(tzLabel, gridBagConstraints);

        // Placeholder items; the constructor clears them and loads the real zone IDs.
        tzList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        tzList.setToolTipText("Time-zone for the location, if different from the event");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(tzList, gridBagConstraints);

        tzEvtCheck.setMnemonic('V');
        tzEvtCheck.setText("Use event time-zone");
        tzEvtCheck.setToolTipText("If selected, record all timestamps in the event time-zone.");
        // Toggling the box only enables or disables tzList; the choice itself is read when OK is
        // pressed.
        tzEvtCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tzEvtCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(tzEvtCheck, gridBagConstraints);

        cancelBtn.setText("Cancel");
        // Not default-capable, so only OK can serve as the default button.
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

        addMoreCheck.setMnemonic('M');
        addMoreCheck.setText("Add More");
        buttonPanel.add(addMoreCheck);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        // Spans both columns and fills the row, so the three controls stay together under the
        // fields.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(buttonPanel, gridBagConstraints);

        eventLabel.setDisplayedMnemonic('E');
        eventLabel.setText("Event");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(eventLabel, gridBagConstraints);

        // Placeholder items; the constructor replaces this model with eventListModel.
        eventList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        eventList.setToolTipText("Parent event for the location");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(eventList, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Snaps the time-zone field to event if checkbox is ticked
     * @param evt the event
     */
    private void tzEvtCheckActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_tzEvtCheckActionPerformed
    {//GEN-HEADEREND:event_tzEvtCheckActionPerformed
        // Snap TZ to event, or free TZ editing
        this.tzList.setEnabled(!this.tzEvtCheck.isSelected());
    }//GEN-LAST:event_tzEvtCheckActionPerformed

    /**
     * Rolls back any changes before exiting
     * @param evt the event
     */
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelBtnActionPerformed
    {//GEN-HEADEREND:event_cancelBtnActionPerformed
        // Discards the edits: the mutable copy is not committed, and the result reverts to the
        // original, which is null for a new location.
        this.newLoc = this.loc.getOriginal();
        // Listeners hear of the cancellation only after newLoc is set, so getNewEntity is ready
        // when they query it.
        this.listeners.actionPerformed(this, CMD_CANCEL);
    }//GEN-LAST:event_cancelBtnActionPerformed

    /**
     * Commits the changes an exits
     * @param evt the event
     */
    private void okBtkActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okBtkActionPerformed
    {//GEN-HEADEREND:event_okBtkActionPerformed
        try
        {
            // Validation failures arrive as VerifyError with a message for the user; the message
            // is shown and the method returns before commit, without notifying listeners.
            this.checkAndApplyForm();
        }
        catch (VerifyError ex)
        {
            JOptionPane.showMessageDialog(this, "Failed to commit the location:\n" + ex.toString(), "Failed to commit location", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try
        {
            // Reached only after every field has passed validation; the entity returned by commit
            // becomes the result of getNewEntity.
            this.newLoc = this.loc.commit();
        }
        catch (DatabaseException ex)
        {
            // The error is logged at SEVERE and shown to the user; newLoc keeps its previous value
            // and no listener is notified, so the user can press OK again.
            Logger.getLogger(EventEditPanel.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Failed to commit the location:\n" + ex.toString(), "Failed to commit location", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // CMD_SUBMIT is sent only after a successful commit, with newLoc already set.
        this.listeners.actionPerformed(this, CMD_SUBMIT);
    }//GEN-LAST:event_okBtkActionPerformed

    /**
     * Handles focus events
     * @param evt the event
     */
    private void formFocusGained(java.awt.event.FocusEvent evt)//GEN-FIRST:event_formFocusGained
    {//GEN-HEADEREND:event_formFocusGained
        // requestFocusInWindow moves focus to the name field without raising the window.
        this.nameField.requestFocusInWindow();
    }//GEN-LAST:event_formFocusGained

    /**
     * Checks all fields, and writes to data
     */
    private void checkAndApplyForm() throws VerifyError
    {
        // Set location name and all details
        String name = nameField.getText();
        String location = locationField.getText();
        String tzName = tzList.getSelectedItem().toString();
        boolean tzEvt = tzEvtCheck.isSelected();
        
        // An empty name or one made of spaces is rejected; the check runs before any setter, so a
        // blank name leaves loc untouched.
        if (name.isBlank())
            throw new VerifyError("Location name must not be blank.");
        this.loc.setName(name);
        // An empty location text clears the stored location instead of saving an empty string.
        if (location.isEmpty())
            this.loc.clearLocation();
        else
            this.loc.setLocation(location);
        // Ticked means the location follows its event: the stored zone is cleared and tzName is
        // ignored.
        if (tzEvt)
            this.loc.clearTZ();
        else
            this.loc.setTZ(tzName);
        
        // The event is checked last, so when this throws, the name, location and zone are already
        // written to loc; nothing is committed, because okBtkActionPerformed returns before
        // commit.
        AbstractEvent evt = this.eventListModel.getSelectedEntity(eventList);
        if (evt == null)
            throw new VerifyError("An event must be selected");
        this.loc.setEvent(evt);
    }
}
