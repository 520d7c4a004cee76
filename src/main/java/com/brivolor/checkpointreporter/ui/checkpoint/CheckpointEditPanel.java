/*
 * Swing form that creates or edits one checkpoint: cascading combo boxes pick event, division,
 * stage and location, spinners set number and order, and a check box marks it reported. The
 * constructor wires each combo to an entity model whose parent is the selection above it, and for
 * a new checkpoint proposes the next free order and number. OK copies the form into the mutable
 * checkpoint, commits it and, only on success, notifies listeners with the submit command; Cancel
 * hands back the original and notifies with the cancel command. Callers read the outcome through
 * getNewEntity once notified.
 */
package com.brivolor.checkpointreporter.ui.checkpoint;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.EntityEditor;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractMutableCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;
import com.brivolor.checkpointreporter.ui.components.TouchSpinner;
import com.brivolor.checkpointreporter.ui.division.DivisionComboBoxModel;
import com.brivolor.checkpointreporter.ui.event.EventComboBoxModel;
import com.brivolor.checkpointreporter.ui.location.LocationComboBoxModel;
import com.brivolor.checkpointreporter.ui.stage.StageComboBoxModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Also acts as an EntityEditor, so a host can listen for the submit or cancel command, read the
 * result and ask whether Add More is ticked.
 */
public class CheckpointEditPanel extends javax.swing.JPanel implements DefaultButtonView, EntityNavigator, EntityEditor<AbstractCheckpoint> {

    /**
     * Action commands sent to listeners: submit after a successful commit, cancel when the Cancel
     * button is pressed.
     */
    public static final String CMD_SUBMIT = "submit";
    public static final String CMD_CANCEL = "cancel";

    /**
     * Each combo model lists children of its parent: events from the event table, divisions of the
     * selected event, stages of the selected division and locations of the selected event.
     */
    private final EventComboBoxModel evtModel;
    private final DivisionComboBoxModel divModel;
    private final StageComboBoxModel stgModel;
    private final LocationComboBoxModel locModel;
    private final ArrayList<AbstractLocation> evtLocations;
    /**
     * Working copy of the checkpoint; form values reach it only through checkAndApplyForm, and
     * only commit turns it into the result entity.
     */
    private final AbstractMutableCheckpoint cpt;
    /**
     * Outcome for getNewEntity: null until OK commits successfully or Cancel sets it to the
     * original.
     */
    private AbstractCheckpoint newCpt;

    /**
     * Listeners added through the EntityEditor methods; they receive CMD_SUBMIT or CMD_CANCEL with
     * this panel passed alongside.
     */
    private final ActionListenerList listeners;

    private final CheckpointReporter core;

    /** Creates new form CheckpointEditPanel */
    public CheckpointEditPanel(CheckpointReporter core, AbstractMutableCheckpoint cpt) {
        // The combo boxes and spinners must exist before the models below are installed on them.
        initComponents();

        this.core = core;

        evtLocations = new ArrayList<AbstractLocation>();

        listeners = new ActionListenerList();

        // Used only to build the component name for an existing checkpoint.
        AbstractCheckpoint orig = cpt.getOriginal();
        this.cpt = cpt;

        Database db = core.getDatabase();

        // Order matters: each model's parent is read from the combo above it, so the event must be
        // selected before the division model is built, the division before the stage model, and
        // the event before the location model.
        evtModel = new EventComboBoxModel(db.getEventTable());
        evtList.setModel(evtModel);
        reloadEvents();
        setSelectedEvent(cpt.getEvent());

        divModel = new DivisionComboBoxModel(getSelectedEvent());
        divList.setModel(divModel);
        reloadDivisions();
        setSelectedDivision(cpt.getDivision());

        stgModel = new StageComboBoxModel(db.getStagesTable(), getSelectedDivision());
        stgList.setModel(stgModel);
        reloadStages();
        setSelectedStage(cpt.getStage());

        locModel = new LocationComboBoxModel(db.getLocationsTable(), getSelectedEvent());
        locList.setModel(locModel);
        reloadLocations();
        setSelectedLocation(cpt.getLocation());

        // Another event or division offers its own divisions, stages and locations
        evtList.addActionListener(e -> {
            // Divisions are reloaded before stages because reloadStages takes its parent from
            // whatever division is selected after that reload.
            reloadDivisions();
            reloadStages();
            reloadLocations();
        });
        // Changing only the division reloads stages, since locations depend on the event alone.
        // Attaching both listeners after the initial selections keeps the setup above from
        // triggering these reloads.
        divList.addActionListener(e -> reloadStages());

        // A new checkpoint gets proposed order and number values; an existing one shows its stored
        // values.
        if (cpt.isNew()){
            {
                // Proposed order is one past the highest order in the checkpoint's stored stage,
                // not the combo selection: orders 1, 2 and 5 give 6, and an empty stage gives 1.
                int order = 1;
                try {
                    for (AbstractCheckpoint scpt : cpt.getStage().getCheckpoints()){
                        if (scpt.getOrder() >= order){
                            order = scpt.getOrder() + 1;
                        }
                    }
                } catch (DatabaseException ex) {
                    // Logged but not fatal: the form still opens with the order reached before the
                    // failure, 1 if nothing was read.
                    Logger.getLogger(CheckpointEditPanel.class.getName()).log(Level.SEVERE, "Could not enumerate stage checkpoints", ex);
                } 
                orderField.setValue(order);
            }
            {
                // Proposed number is one past the highest number of reported checkpoints across
                // every stage of the division; unreported ones are skipped, so reported 3 and 7
                // plus an unreported 9 give 8.
                int number = 1;
                try {
                    for (AbstractStage dstg : cpt.getDivision().getStages()){
                        for (AbstractCheckpoint scpt: dstg.getCheckpoints()){
                            if (scpt.isReported()){
                                if (scpt.getNumber() >= number){
                                    number = scpt.getNumber() + 1;
                                }
                            }
                        }
                    }
                } catch (DatabaseException ex) {
                    Logger.getLogger(CheckpointEditPanel.class.getName()).log(Level.SEVERE, "Could not enumerate division checkpoints", ex);
                } 
                numberField.setValue(number);
            }
            // Add More is offered only for new checkpoints, and new ones start as reported.
            addMoreCheck.setEnabled(true);
            isReportedCheck.setSelected(true);
            setName("New Checkpoint");
        } else {
            numberField.setValue(cpt.getNumber());
            orderField.setValue(cpt.getOrder());
            isReportedCheck.setSelected(cpt.isReported());
            // Add More is disabled and cleared when editing, so an existing checkpoint starts with
            // isAddingMore false.
            addMoreCheck.setEnabled(false);
            addMoreCheck.setSelected(false);
            setName("Edit Checkpoint: " + orig.getLabel());
        }
    }

    /**
     * The related getters report the live combo selections, so they follow unsaved changes in the
     * form.
     */
    @Override
    public AbstractEvent getRelatedEvent() {
        return getSelectedEvent();
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        return getSelectedDivision();
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        return getSelectedLocation();
    }

    /**
     * No competitor is chosen in this form, so this always returns null.
     */
    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        return null;
    }

    @Override
    public AbstractStage getRelatedStage() {
        return getSelectedStage();
    }

    /**
     * Returns the working copy's original, not the working copy itself.
     */
    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        return cpt.getOriginal();
    }

    /**
     * OK is the default button; Cancel is made non-default-capable in initComponents.
     */
    @Override
    public JButton getDefaultButton() {
        return okBtk;
    }

    @Override
    public AbstractCheckpoint getNewEntity() {
        return newCpt;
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

    /**
     * Presets the Add More box; it has no effect on what OK commits.
     */
    public void setAddMore(boolean checked){
        addMoreCheck.setSelected(checked);
    }

    @Override
    public boolean isAddingMore() {
        return addMoreCheck.isSelected();
    }

    /**
     * Copies the form into the working copy, stopping at the first missing selection with a
     * VerifyError whose message is shown to the user. Stage is applied before location is checked,
     * so a missing location leaves the new stage already set on cpt; number, order and the
     * reported flag are copied only when both selections exist. Event and division are not written
     * here.
     */
    private void checkAndApplyForm() throws VerifyError {
        {
            AbstractStage stg = getSelectedStage();
            if (stg == null){
                throw new VerifyError("A stage must be selected");
            } else {
                cpt.setStage(stg);
            }
        }
        {
            AbstractLocation loc = getSelectedLocation();
            if (loc == null){
                throw new VerifyError("A location must be selected");
            } else {
                cpt.setLocation(loc);
            }
        }
        cpt.setNumber(numberField.getValue());
        cpt.setOrder(orderField.getValue());
        cpt.setIsReported(isReportedCheck.isSelected());
    }

    /**
     * Remembers the checkpoint's event before reloading and selects it again afterwards, so the
     * combo ends on the stored event rather than whatever the reload selects.
     */
    private void reloadEvents(){
        AbstractEvent evt = cpt.getEvent();
        evtModel.reload();
        evtModel.setSelectedEntity(evt, evtList);
    }

    /**
     * The model maps the combo's current item back to its entity; checkAndApplyForm treats a null
     * stage or location as missing.
     */
    private AbstractEvent getSelectedEvent() {
        return evtModel.getSelectedEntity(evtList);
    }

    private void setSelectedEvent(AbstractEvent evt){
        evtModel.setSelectedEntity(evt, evtList);
    }

    /**
     * Re-parents the division model on the current event before reloading; must run before
     * reloadStages, whose parent is the selected division.
     */
    private void reloadDivisions(){
        divModel.setParent(getSelectedEvent());
        divModel.reload();
    }

    private AbstractDivision getSelectedDivision(){
        return divModel.getSelectedEntity(divList);
    }

    private void setSelectedDivision(AbstractDivision div){
        divModel.setSelectedEntity(div, divList);
    }

    /**
     * Re-parents the stage model on the currently selected division, then reloads it.
     */
    private void reloadStages(){
        stgModel.setParent(getSelectedDivision());
        stgModel.reload();
    }

    private AbstractStage getSelectedStage(){
        return stgModel.getSelectedEntity(stgList);
    }

    private void setSelectedStage(AbstractStage stg){
        stgModel.setSelectedEntity(stg, stgList);
    }

    /**
     * Locations belong to the event, not the division, so only an event change reaches here.
     */
    private void reloadLocations(){
        locModel.setParent(getSelectedEvent());
        locModel.reload();
    }

    private AbstractLocation getSelectedLocation(){
        return locModel.getSelectedEntity(locList);
    }

    private void setSelectedLocation(AbstractLocation loc){
        locModel.setSelectedEntity(loc, locList);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonPanel = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        okBtk = new javax.swing.JButton();
        addMoreCheck = new javax.swing.JCheckBox();
        eventLabel = new javax.swing.JLabel();
        evtList = new javax.swing.JComboBox<>();
        divLabel = new javax.swing.JLabel();
        divList = new javax.swing.JComboBox<>();
        orderLabel = new javax.swing.JLabel();
        stgLabel = new javax.swing.JLabel();
        stgList = new javax.swing.JComboBox<>();
        numberLabel = new javax.swing.JLabel();
        locLabel = new javax.swing.JLabel();
        locList = new javax.swing.JComboBox<>();
        numberField = new TouchSpinner();
        orderField = new TouchSpinner();
        isReportedCheck = new javax.swing.JCheckBox();

        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        // Two columns, labels at 0.3 and fields at 0.7 of spare width; eight rows: event,
        // division, stage, location, number, order, reported box, then buttons, with the reported
        // row weighted most.
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWeights = new double[] {0.3, 0.7};
        layout.rowWeights = new double[] {0.03, 0.03, 0.04, 0.15, 0.15, 0.15, 0.3, 0.1};
        setLayout(layout);

        cancelBtn.setText("Cancel");
        // Cannot become the root pane's default button; okBtk is the one offered through
        // getDefaultButton.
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

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The button row spans both columns in the last grid row.
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(buttonPanel, gridBagConstraints);

        // Each label's mnemonic moves focus to the field named by setLabelFor.
        eventLabel.setDisplayedMnemonic('E');
        eventLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        eventLabel.setLabelFor(evtList);
        eventLabel.setText("Event");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // A 10-pixel right inset separates each label from its field.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(eventLabel, gridBagConstraints);

        // These string models are replaced with entity models by the constructor right after
        // initComponents returns.
        evtList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        evtList.setToolTipText("Parent event for the checkpoint");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(evtList, gridBagConstraints);

        divLabel.setDisplayedMnemonic('D');
        divLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        divLabel.setLabelFor(divList);
        divLabel.setText("Division");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(divLabel, gridBagConstraints);

        divList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        divList.setToolTipText("Parent division for the checkpoint");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(divList, gridBagConstraints);

        orderLabel.setDisplayedMnemonic('O');
        orderLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        orderLabel.setLabelFor(orderField);
        orderLabel.setText("Order");
        orderLabel.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Labels are added out of visual order; gridy alone decides the row, so Order sits in row
        // 5 below Number in row 4.
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(orderLabel, gridBagConstraints);

        stgLabel.setDisplayedMnemonic('S');
        stgLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        stgLabel.setLabelFor(stgList);
        stgLabel.setText("Stage");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(stgLabel, gridBagConstraints);

        stgList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        stgList.setToolTipText("Parent stage for the checkpoint");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(stgList, gridBagConstraints);

        numberLabel.setDisplayedMnemonic('N');
        numberLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        numberLabel.setLabelFor(numberField);
        numberLabel.setText("Number");
        numberLabel.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(numberLabel, gridBagConstraints);

        locLabel.setDisplayedMnemonic('L');
        locLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        locLabel.setLabelFor(locList);
        locLabel.setText("Location");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(locLabel, gridBagConstraints);

        locList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        locList.setToolTipText("Parent location for the checkpoint");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(locList, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(numberField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(orderField, gridBagConstraints);

        isReportedCheck.setMnemonic('R');
        // Ticked by default here; the constructor overrides it with the stored flag when editing.
        isReportedCheck.setSelected(true);
        isReportedCheck.setText("Checkpoint is reported?");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Spans both columns in row 6, the row with the largest weight.
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        add(isReportedCheck, gridBagConstraints);
    }

    /**
     * Validation and commit failures both show an error dialog and return without notifying
     * listeners, leaving newCpt unchanged.
     */
    private void okBtkActionPerformed(ActionEvent evt) {                                      
        try {
            checkAndApplyForm();
        } catch (VerifyError ex) {
            JOptionPane.showMessageDialog(this, "Failed to commit the checkpoint:\n" + ex.toString(), "Failed to commit checkpoint", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // Only a successful commit replaces newCpt, and listeners are told after it is set so
            // they can read it through getNewEntity.
            newCpt = cpt.commit();
        } catch (DatabaseException ex) {
            // Commit failures are logged with the exception as well as shown, unlike validation
            // failures.
            Logger.getLogger(CheckpointEditPanel.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Failed to commit the checkpoint:\n" + ex.toString(), "Failed to commit checkpoint", JOptionPane.ERROR_MESSAGE);
            return;
        }

        listeners.actionPerformed(this, CMD_SUBMIT);
    }                                     

    /**
     * Hands back the original as the result before notifying, without committing the working copy.
     */
    private void cancelBtnActionPerformed(ActionEvent evt) {                                          
        newCpt = cpt.getOriginal();
        listeners.actionPerformed(this, CMD_CANCEL);
    }                                         

    /**
     * Whenever the panel itself gains focus, it passes focus straight to the location combo.
     */
    private void formFocusGained(FocusEvent evt) {                                
        locList.requestFocusInWindow();
    }                               

    // Variables declaration
    private javax.swing.JCheckBox addMoreCheck;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JLabel divLabel;
    private javax.swing.JComboBox<String> divList;
    private javax.swing.JLabel eventLabel;
    private javax.swing.JComboBox<String> evtList;
    private javax.swing.JCheckBox isReportedCheck;
    private javax.swing.JLabel locLabel;
    private javax.swing.JComboBox<String> locList;
    /**
     * Spinners whose integer values feed setNumber and setOrder.
     */
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner numberField;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JButton okBtk;
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner orderField;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JLabel stgLabel;
    private javax.swing.JComboBox<String> stgList;

}
