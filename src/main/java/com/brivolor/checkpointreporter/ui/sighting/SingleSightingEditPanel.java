/*
 * A Swing form for editing one sighting through a mutable copy of it. The constructor builds
 * location, checkpoint and competitor combo models for the sighting's event and fills the widgets
 * from the copy. Two radio groups pick where the sighting was made (a location or a checkpoint)
 * and how the competitor is identified (picked from a list or given by number); their handlers
 * enable only the matching inputs. OK runs checkAndApplyForm to validate the widgets and write
 * them into the copy, commits it, keeps the result for getNewEntity and then fires CMD_SUBMIT.
 * Cancel keeps the original sighting instead and fires CMD_CANCEL. The navigator methods derive
 * the related entities from the live selections in the widgets, not from the copy.
 */
package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.EntityEditor;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractMutableSighting;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.checkpoint.EventCheckpointsComboBoxModel;
import com.brivolor.checkpointreporter.ui.competitor.EventCompetitorsComboBoxModel;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;
import com.brivolor.checkpointreporter.ui.location.LocationComboBoxModel;

import java.awt.event.ActionListener;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

/**
 * Acts as an entity editor whose result is read through getNewEntity after a listener hears
 * CMD_SUBMIT or CMD_CANCEL. It also exposes okBtn as its default button.
 */
public class SingleSightingEditPanel extends javax.swing.JPanel implements EntityNavigator, EntityEditor<AbstractSighting>, DefaultButtonView {
    
    /**
     * The action command passed to listeners after a commit succeeds; CMD_CANCEL is passed after
     * the Cancel button.
     */
    public static final String CMD_SUBMIT = "submit";
    public static final String CMD_CANCEL = "cancel";
    
    private static final Logger logger = Logger.getLogger(SingleSightingEditPanel.class.getCanonicalName());
    
    /**
     * The mutable copy that checkAndApplyForm writes into and that OK commits. Its database and
     * event also decide what the three combo models list.
     */
    private final AbstractMutableSighting msgt;
    /**
     * Stays null until a button is pressed. It then holds the committed sighting after OK, or
     * msgt.getOriginal() after Cancel.
     */
    private AbstractSighting newSgt;
    
    private final CheckpointReporter core;
    /**
     * Holds the listeners registered through addActionListener. Each button handler fires them
     * with this panel as the source.
     */
    private final ActionListenerList listeners;
    
    /**
     * All three models are scoped to msgt.getEvent(), so the combos list only entities of the
     * sighting's event.
     */
    private final LocationComboBoxModel locModel;
    private final EventCheckpointsComboBoxModel cptModel;
    private final EventCompetitorsComboBoxModel cmpModel;
    
    /**
     * Creates new form SingleSightingEditPanel
     * @param core a related Checkpoint Reporter instance
     * @param msgt a mutable copy of the sighting
     */
    public SingleSightingEditPanel(CheckpointReporter core, AbstractMutableSighting msgt) {
        // Must run first because every widget field used below is created here; the combo boxes
        // start with placeholder string models that are replaced a few lines later.
        initComponents();
        
        this.core = core;
        this.listeners = new ActionListenerList();
        
        this.msgt = msgt;
        // Logged at FINE, so it only appears when that level is enabled for this logger.
        logger.log(Level.FINE, "Editing sighting {0}.",msgt);
        
        // initialize models
        Database db = msgt.getDatabase();
        // Each model is reloaded before it is attached to its combo, so the lists already hold the
        // event's entities when the saved selections are restored below.
        locModel = new LocationComboBoxModel(db.getLocationsTable(),msgt.getEvent());
        locModel.reload();
        locationsList.setModel(locModel);
        cptModel = new EventCheckpointsComboBoxModel(db.getCheckpointsTable(),msgt.getEvent());
        cptModel.reload();
        checkpointsList.setModel(cptModel);
        cmpModel = new EventCompetitorsComboBoxModel(db.getCompetitorsTable(),msgt.getEvent());
        cmpModel.reload();
        competitorList.setModel(cmpModel);
        
        // set sighting area details
        AbstractLocation loc = msgt.getLocation();
        AbstractCheckpoint cpt = msgt.getCheckpoint();
        Integer cptNum = msgt.getCheckpointNumber();
        AbstractCompetitor cmp = msgt.getCompetitor();
        Integer cmpNum = msgt.getCompetitorNumber();
        
        // Both overloads do nothing on null. When a sighting has both a location and a checkpoint,
        // the checkpoint call runs second, so the checkpoint radio ends up selected and both time
        // pickers take the checkpoint's effective zone.
        setSightingSource(loc);
        setSightingSource(cpt);
        // The spinner is only filled when a number exists. It is enabled only in location mode,
        // matching checkAndApplyForm, which reads it only there.
        if(cptNum!=null) checkpointNumField.setValue(cptNum);
        
        // set competitor details
        if(cmp!=null) setCompetitor(cmp);
        else if(cmpNum!=null) setCompetitor(cmpNum);
        
        // set date/time details
        actualTimeField.setValue(msgt.getActualDateTime());
        // A sent sighting without a recorded reported time shows the actual time in the reported
        // field as a starting value.
        if(this.msgt.isSent()) {
            reportedCheck.setSelected(true);
            if(msgt.getReportedDateTime()!=null) reportedTimeField.setValue(msgt.getReportedDateTime());
            else reportedTimeField.setValue(actualTimeField.getValue());
        } else reportedCheck.setSelected(false);
        
        // When the box is checked and the reported field is still empty, this also copies the
        // actual time into it.
        updateReportedTime();
        // ^-- sets the enable status of the reportedTimeField to match
        //     the reported check box
        
        // set comment details
        commentField.setText(msgt.getComment());
        
        // The component name reflects whether msgt.isNew() is true.
        if(msgt.isNew()) setName("New Sighting");
        else setName("Edit Sighting");
    }

    //<editor-fold defaultstate="collapsed" desc="EntityNavigator Implementation">
    /* EntityNavigator Implementation */

    @Override
    public AbstractEvent getRelatedEvent() {
        // The event is reached only through the related location, so this is null unless a
        // checkpoint is selected in checkpoint mode or a location is selected in location mode.
        AbstractLocation loc = getRelatedLocation();
        return (loc!=null)?loc.getEvent():null;
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        // A division is only reachable from a checkpoint, so in location mode this is always null.
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        return (cpt!=null)?cpt.getDivision():null;
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        // The checkpoint's own location takes precedence. The location combo is consulted only
        // when the location radio is selected, because getRelatedCheckpoint is null outside
        // checkpoint mode.
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        if(cpt!=null) return cpt.getLocation();
        if(sightingsFromLocationRadio.isSelected())
            return locModel.getSelectedEntity(locationsList);
        return null;
    }

    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        // In number mode, or with neither radio selected, there is no competitor entity here, so
        // null is returned.
        if(competitorRadio.isSelected())
            return cmpModel.getSelectedEntity(competitorList);
        return null;
    }

    @Override
    public AbstractStage getRelatedStage() {
        // Like the division, the stage is only reachable through a selected checkpoint.
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        return (cpt!=null)?cpt.getStage():null;
    }

    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        // Reads the combo's current selection rather than msgt, so unsaved edits are reflected.
        if(sightingsFromCheckpointRadio.isSelected())
            return cptModel.getSelectedEntity(checkpointsList);
        return null;
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="EntityEditor Implementation">
    /* EntityEditor Implementation */
    
    @Override
    public AbstractSighting getNewEntity() {
        // Null until OK commits successfully or Cancel is pressed.
        return newSgt;
    }

    // N.B. We don't support adding more sightings per closure so this
    // panel simply returns false.
    @Override
    public boolean isAddingMore() {
        return false;
    }

    @Override
    public void addActionListener(ActionListener l) {
        // Registered listeners are fired only from the OK and Cancel handlers.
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
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="DefaultButtonView Implementation">
    /* DefaultButtonView Implementation */
    
    @Override
    public JButton getDefaultButton() {
        // The button a hosting window can make the default, so pressing Enter submits the form.
        return okBtn;
    }
    
    //</editor-fold>
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // One group makes the location and checkpoint radios exclusive, and the other does the
        // same for the two competitor radios.
        sightingSrcGroup = new javax.swing.ButtonGroup();
        competitorIdentGroup = new javax.swing.ButtonGroup();
        sightingsFromLocationRadio = new javax.swing.JRadioButton();
        locationsList = new javax.swing.JComboBox<>();
        checkpointNumLabel = new javax.swing.JLabel();
        checkpointNumField = new com.brivolor.checkpointreporter.ui.components.TouchSpinner();
        sightingsFromCheckpointRadio = new javax.swing.JRadioButton();
        checkpointsList = new javax.swing.JComboBox<>();
        competitorRadio = new javax.swing.JRadioButton();
        competitorList = new javax.swing.JComboBox<>();
        competitorNumRadio = new javax.swing.JRadioButton();
        competitorNumField = new com.brivolor.checkpointreporter.ui.components.TouchSpinner();
        actualTimeLabel = new javax.swing.JLabel();
        commentLabel = new javax.swing.JLabel();
        commentField = new javax.swing.JTextField();
        reportedCheck = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        okBtn = new javax.swing.JButton();
        actualTimeField = new com.brivolor.checkpointreporter.ui.components.DateTimePicker();
        reportedTimeField = new com.brivolor.checkpointreporter.ui.components.DateTimePicker();

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // Eight equal column weights add up to 1, so extra width is shared evenly. The seventh row
        // weight (0.25) gives the button row twice the spare height of each of the other six rows.
        layout.columnWeights = new double[] {0.125, 0.125, 0.125, 0.125, 0.125, 0.125, 0.125, 0.125};
        layout.rowWeights = new double[] {0.125, 0.125, 0.125, 0.125, 0.125, 0.125, 0.25};
        setLayout(layout);

        sightingSrcGroup.add(sightingsFromLocationRadio);
        sightingsFromLocationRadio.setMnemonic('L');
        sightingsFromLocationRadio.setText("from Location");
        sightingsFromLocationRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sightingsFromLocationRadioActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(sightingsFromLocationRadio, gridBagConstraints);

        // Placeholder items only; the constructor replaces this with locModel.
        locationsList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        locationsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                locationsListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The internal padding widens the combo's minimum width beyond its content.
        gridBagConstraints.ipadx = 205;
        add(locationsList, gridBagConstraints);

        checkpointNumLabel.setDisplayedMnemonic('P');
        checkpointNumLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        checkpointNumLabel.setText("Checkpoint No.:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(checkpointNumLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 3;
        add(checkpointNumField, gridBagConstraints);

        sightingSrcGroup.add(sightingsFromCheckpointRadio);
        sightingsFromCheckpointRadio.setMnemonic('K');
        sightingsFromCheckpointRadio.setText("from Checkpoint");
        sightingsFromCheckpointRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sightingsFromCheckpointRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(sightingsFromCheckpointRadio, gridBagConstraints);

        checkpointsList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        checkpointsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkpointsListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 427;
        add(checkpointsList, gridBagConstraints);

        competitorIdentGroup.add(competitorRadio);
        competitorRadio.setMnemonic('C');
        competitorRadio.setText("of Competitor");
        competitorRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                competitorRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(competitorRadio, gridBagConstraints);

        // Unlike the location and checkpoint combos, this one has no listener, so picking a
        // competitor changes no other widget; it is read only when the form is applied.
        competitorList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 425;
        add(competitorList, gridBagConstraints);

        competitorIdentGroup.add(competitorNumRadio);
        competitorNumRadio.setMnemonic('N');
        competitorNumRadio.setText("of Competitor No.:");
        competitorNumRadio.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        competitorNumRadio.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        competitorNumRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                competitorNumRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(competitorNumRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 3;
        add(competitorNumField, gridBagConstraints);

        // setLabelFor ties the T mnemonic to the actual-time picker.
        actualTimeLabel.setDisplayedMnemonic('T');
        actualTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        actualTimeLabel.setLabelFor(actualTimeField);
        actualTimeLabel.setText("Sighted At Time:");
        actualTimeLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 26;
        gridBagConstraints.ipady = 9;
        add(actualTimeLabel, gridBagConstraints);

        commentLabel.setDisplayedMnemonic('M');
        commentLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        commentLabel.setLabelFor(commentField);
        commentLabel.setText("Comment:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(commentLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(commentField, gridBagConstraints);

        reportedCheck.setMnemonic('R');
        reportedCheck.setText("Reported");
        reportedCheck.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        reportedCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reportedCheckActionPerformed(evt);
            }
        });
        // The Reported box sits in row 4, beside the reported-time picker in the same row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(reportedCheck, gridBagConstraints);

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelBtn);

        okBtn.setText("OK");
        okBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(okBtn);

        // The button panel spans all eight columns in the last, heaviest-weighted row and is
        // anchored to its bottom.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(actualTimeField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(reportedTimeField, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Both source radios share one updater, which reads both radios, so it works whichever one
     * fired.
     */
    private void sightingsFromLocationRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sightingsFromLocationRadioActionPerformed
        updateSightingSource();
    }//GEN-LAST:event_sightingsFromLocationRadioActionPerformed

    private void sightingsFromCheckpointRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sightingsFromCheckpointRadioActionPerformed
        updateSightingSource();
    }//GEN-LAST:event_sightingsFromCheckpointRadioActionPerformed

    /**
     * Likewise, both competitor radios share updateCompetitorSource.
     */
    private void competitorRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_competitorRadioActionPerformed
        updateCompetitorSource();
    }//GEN-LAST:event_competitorRadioActionPerformed

    private void competitorNumRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_competitorNumRadioActionPerformed
        updateCompetitorSource();
    }//GEN-LAST:event_competitorNumRadioActionPerformed

    private void okBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBtnActionPerformed
        // <editor-fold defaultstate="collapsed" desc="JavaDoc">
        /** Responds to the user pressing the default button.
         * Checks and applies the changes to the mutable sighting, then
         * attempts to commit the sighting, showing an error if either step
         * fails.  After committing, the new sighting is obtained from
         * getNewEntity().
         * 
         * @param evt the action event from the button. 
         */
        // </editor-fold>
        
        try { checkAndApplyForm(); }
        catch(VerifyError ex) {
            // The dialog plus return leaves the panel open with nothing committed and no listener
            // notified. Setters that checkAndApplyForm already ran before the failing check remain
            // applied to msgt.
            javax.swing.JOptionPane.showMessageDialog(this,
                "Failed to commit the sighting:\n"+ex.toString(),
                "Failed to commit sighting",javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        // newSgt is only assigned when commit returns, so a failed commit leaves its earlier
        // value.
        try { newSgt = msgt.commit(); }
        catch(DatabaseException ex) {
            // Logged at SEVERE with the exception before the user sees the dialog.
            Logger.getLogger(getClass().getName())
                    .log(Level.SEVERE,"Failed to commit sighting",ex);
            javax.swing.JOptionPane.showMessageDialog(this,
                "Failed to commit the sighting:\n"+ex.toString(),
                "Failed to commit sighting",javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Fired last, so listeners calling getNewEntity receive the committed sighting.
        listeners.actionPerformed(this, CMD_SUBMIT);
    }//GEN-LAST:event_okBtnActionPerformed

    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        // <editor-fold defaultstate="collapsed" desc="JavaDoc">
        /** Responds to the user pressing the alternate button.
         * Nothing is committed; the original sighting is returned instead.
         * 
         * @param evt the action event from the button. 
         */
        // </editor-fold>
        
        newSgt = msgt.getOriginal();
        // newSgt is set before the listeners run, so getNewEntity already returns the original
        // when they handle CMD_CANCEL.
        listeners.actionPerformed(this, CMD_CANCEL);
    }//GEN-LAST:event_cancelBtnActionPerformed

    private void checkpointsListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkpointsListActionPerformed
        // Picking a checkpoint reapplies it as the source. This selects the checkpoint radio and
        // moves both time pickers to its effective zone; a null selection is ignored.
        setSightingSource(cptModel.getSelectedEntity(checkpointsList));
    }//GEN-LAST:event_checkpointsListActionPerformed

    private void locationsListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_locationsListActionPerformed
        // Picking a location does the same for location mode, switching the pickers to the
        // location's zone.
        setSightingSource(locModel.getSelectedEntity(locationsList));
    }//GEN-LAST:event_locationsListActionPerformed

    private void reportedCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reportedCheckActionPerformed
        updateReportedTime();
    }//GEN-LAST:event_reportedCheckActionPerformed

    /**
     * Validation runs in a fixed order: source, competitor, actual time, reported state, then
     * comment. The first failure throws VerifyError with a message for the dialog, and setters run
     * before that point have already changed msgt.
     */
    private void checkAndApplyForm() throws VerifyError {
        if(sightingsFromLocationRadio.isSelected()) {
            AbstractLocation loc = locModel.getSelectedEntity(locationsList);
            // The spinner value decides the checkpoint. For example, 3 calls setCheckpoint(3),
            // while 0 or a negative value clears it.
            int cptNum = checkpointNumField.getValue();
            
            if(loc==null) throw new VerifyError("A location must be selected.");
            msgt.setLocation(loc);
            
            if(cptNum>0) msgt.setCheckpoint(cptNum);
            else msgt.clearCheckpoint();
            
        }
        else if(sightingsFromCheckpointRadio.isSelected()) {
            // In checkpoint mode the location combo and the number spinner are ignored.
            AbstractCheckpoint cpt = cptModel.getSelectedEntity(checkpointsList);
            
            if(cpt==null) throw new VerifyError("A checkpoint must be selected.");
            
            // The location comes from the checkpoint itself, so the stored location always matches
            // the chosen checkpoint.
            AbstractLocation loc = cpt.getLocation();
        
            // The setters are chained, so setLocation returns something whose setCheckpoint can be
            // called directly.
            msgt.setLocation(loc).setCheckpoint(cpt);
        }
        else throw new VerifyError("You need to choose a check-point or location");
        
        if(competitorRadio.isSelected()) {
            AbstractCompetitor cmp = cmpModel.getSelectedEntity(competitorList);
            
            if(cmp==null) throw new VerifyError("A competitor must be selected.");
            
            msgt.setCompetitor(cmp);
        }
        else if(competitorNumRadio.isSelected()) {
            // A number of 0 or below clears the competitor, which is the same outcome as selecting
            // neither competitor radio.
            int cmpNum = competitorNumField.getValue();
            
            if(cmpNum>0) msgt.setCompetitor(cmpNum);
            else msgt.clearCompetitor();
        }
        else msgt.clearCompetitor();
        
        // A DateTimeParseException thrown by the picker is turned into a VerifyError, so the OK
        // handler has only one validation error type to catch.
        try {
            ZonedDateTime ts = actualTimeField.getValue();
            // The actual time is required whatever the other settings are.
            if(ts==null) throw new VerifyError("The sighted date/time field is required.");
            msgt.setActualDateTime(ts);
        }
        catch(DateTimeParseException ex) { throw new VerifyError("The sighted date/time is not valid: "+ex.getMessage()); }
        
        // When Reported is unchecked, the reported time is cleared and the sent flag is set to
        // false, whatever value the disabled picker still shows.
        if(reportedCheck.isSelected()) {
            try {
                ZonedDateTime ts = reportedTimeField.getValue();
                if(ts==null) throw new VerifyError("The sighted date/time field is required for \"sent\" sightings.");
                msgt.setReportedDateTime(ts);
            }
            catch(DateTimeParseException ex) { throw new VerifyError("The reported date/time is not valid: "+ex.getMessage()); }
            
            // The sent flag is set only after the reported time has been stored.
            msgt.setIsSent(true);
        }
        else msgt.setIsSent(false).clearReportedDateTime();
        
        // Empty text clears the comment rather than storing an empty string; text made only of
        // spaces is stored unchanged.
        String comment = commentField.getText();
        
        if(comment.isEmpty()) msgt.clearComment();
        else msgt.setComment(comment);
    }
    
    private void updateCompetitorSource() {
        // Only the input matching the selected radio is enabled. With neither radio selected, both
        // inputs are disabled.
        competitorList.setEnabled(competitorRadio.isSelected());
        competitorNumField.setEnabled(competitorNumRadio.isSelected());
    }
    
    private void updateSightingSource() {
        logger.log(Level.FINEST, "Update sighting source");
        locationsList.setEnabled(sightingsFromLocationRadio.isSelected());
        // The checkpoint-number spinner follows the location radio, because a bare checkpoint
        // number is only applied in location mode.
        checkpointNumField.setEnabled(sightingsFromLocationRadio.isSelected());
        checkpointsList.setEnabled(sightingsFromCheckpointRadio.isSelected());
    }
    
    /**
     * A null location is ignored and changes nothing. Otherwise it selects the location, switches
     * to location mode and sets both pickers to the location's effective zone.
     */
    private void setSightingSource(AbstractLocation loc) {
        logger.log(Level.FINEST, "Set sighting source to {0}", loc);
        if(loc!=null) {
            locModel.setSelectedEntity(loc, locationsList);
            sightingsFromLocationRadio.setSelected(true);
            
            // Both pickers use the same zone, so actual and reported times are shown in the same
            // zone.
            actualTimeField.setZoneId(loc.getEffectiveTZ());
            reportedTimeField.setZoneId(loc.getEffectiveTZ());
            
            updateSightingSource();
        }
    }
    
    /**
     * The checkpoint variant works the same way: null is ignored, and otherwise it selects the
     * checkpoint, switches to checkpoint mode and applies the checkpoint's effective zone.
     */
    private void setSightingSource(AbstractCheckpoint cpt) {
        logger.log(Level.FINEST, "Set sighting source to {0}", cpt);
        if(cpt!=null) {
            cptModel.setSelectedEntity(cpt, checkpointsList);
            sightingsFromCheckpointRadio.setSelected(true);
            
            actualTimeField.setZoneId(cpt.getEffectiveTZ());
            reportedTimeField.setZoneId(cpt.getEffectiveTZ());
            
            updateSightingSource();
        }
    }
    
    /**
     * A null competitor is ignored. Otherwise it selects the competitor and switches to list mode.
     */
    private void setCompetitor(AbstractCompetitor cmp) {
        logger.log(Level.FINEST, "Set sighting competitor to {0}", cmp);
        if(cmp!=null) {
            cmpModel.setSelectedEntity(cmp, competitorList);
            competitorRadio.setSelected(true);
            
            updateCompetitorSource();
        }
    }
    
    private void setCompetitor(int cmpNum) {
        logger.log(Level.FINEST, "Set sighting competitor to {0}", cmpNum);
        // Number mode is selected even when the value is not positive; for example, 0 selects the
        // number radio but leaves the spinner at its current value.
        if(cmpNum>0) competitorNumField.setValue(cmpNum);
        
        competitorNumRadio.setSelected(true);
        
        updateCompetitorSource();
    }
    
    /**
     * Checking the box copies the actual time only into an empty reported field and never
     * overwrites an existing value. Unchecking disables the field but keeps its value;
     * checkAndApplyForm then ignores that value.
     */
    private void updateReportedTime() {
        boolean enable = reportedCheck.isSelected();
        
        reportedTimeField.setEnabled(enable);
        if(enable && reportedTimeField.isEmpty())
            reportedTimeField.setValue(actualTimeField.getValue());
    }

    // <editor-fold defaultstate="collapsed" desc="GUI Design Component Fields">                      
    private com.brivolor.checkpointreporter.ui.components.DateTimePicker actualTimeField;
    private javax.swing.JLabel actualTimeLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelBtn;
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner checkpointNumField;
    private javax.swing.JLabel checkpointNumLabel;
    private javax.swing.JComboBox<String> checkpointsList;
    private javax.swing.JTextField commentField;
    private javax.swing.JLabel commentLabel;
    private javax.swing.ButtonGroup competitorIdentGroup;
    private javax.swing.JComboBox<String> competitorList;
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner competitorNumField;
    private javax.swing.JRadioButton competitorNumRadio;
    private javax.swing.JRadioButton competitorRadio;
    private javax.swing.JComboBox<String> locationsList;
    private javax.swing.JButton okBtn;
    private javax.swing.JCheckBox reportedCheck;
    private com.brivolor.checkpointreporter.ui.components.DateTimePicker reportedTimeField;
    private javax.swing.ButtonGroup sightingSrcGroup;
    private javax.swing.JRadioButton sightingsFromCheckpointRadio;
    private javax.swing.JRadioButton sightingsFromLocationRadio;
    // </editor-fold>
}
