/*
 * Builds a Swing form that edits a mutable competitor copy and commits it to the database. The
 * constructor lays out the widgets, loads the event list, builds a division list for the
 * competitor's event, and fills the number, status and time fields from the original competitor,
 * or with defaults when there is none. Choosing another event rebuilds the division model for that
 * event. OK copies division, number and status into the copy, commits it and sends CMD_SUBMIT to
 * the registered listeners, while Cancel exposes the original and sends CMD_CANCEL; the owner
 * reads either result through getNewEntity.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.EntityEditor;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractMutableCompetitor;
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

import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.DateFormatter;

/**
 * Edit panel for an {@link AbstractMutableCompetitor}.
 */
public class CompetitorEditPanel extends javax.swing.JPanel
    implements DefaultButtonView, EntityNavigator, EntityEditor<AbstractCompetitor>
{
    /** Action command to submit the changes */
    public static final String CMD_SUBMIT = "submit";
    /** Action command to cancel the changes */
    public static final String CMD_CANCEL = "cancel";
    
    
    /**
     * Meant for new competitors: the constructor disables and clears it when an original exists,
     * and isAddingMore reports its state to the owner.
     */
    private JCheckBox addMoreCheck;
    private JPanel buttonPanel;
    private JButton cancelBtn;
    private JLabel divLabel;
    private JComboBox<String> divList;
    private JLabel eventLabel;
    private JComboBox<String> eventList;
    /**
     * Display only: initComponents disables it and checkAndApplyForm never reads it, so the finish
     * time is shown but not edited here.
     */
    private JFormattedTextField finishTimeField;
    private JLabel finishTimeLabel;
    /**
     * Its value becomes the competitor number in checkAndApplyForm, and it takes focus whenever
     * the panel itself gains focus.
     */
    private TouchSpinner numberField;
    private JLabel numberLabel;
    private JButton okBtk;
    /**
     * Display only, like the finish time field; disabled and never copied back into cmp.
     */
    private JFormattedTextField startTimeField;
    private JLabel startTimeLabel;
    private ButtonGroup stateGroup;
    private JLabel statusLabel;
    private CompetitorStatusEditPanel statusPanel;
    
    
    /**
     * Working copy that form values are written into and that commit() saves; its getOriginal() is
     * null for a competitor that does not exist yet.
     */
    private final AbstractMutableCompetitor cmp;
    /**
     * Result for getNewEntity: the committed competitor after a successful OK, the original after
     * Cancel, and null before either.
     */
    private AbstractCompetitor newCmp;
    /**
     * Receives CMD_SUBMIT or CMD_CANCEL events with this panel as source.
     */
    private final ActionListenerList listeners;
    
    private final CheckpointReporter core;
    
    /**
     * Built once in the constructor from the event table and kept for the panel's lifetime.
     */
    private final EventComboBoxModel evtModel;
    /**
     * Replaced with a fresh model for each event shown and null until the first one is built,
     * which is why getDivision checks it.
     */
    private DivisionComboBoxModel divModel;
    
    
    
    /**
     * Creates new form CompetitorEditPanel
     * @param newCompetitor a mutable competitor for editing
     */
    public CompetitorEditPanel(CheckpointReporter core, AbstractMutableCompetitor newCompetitor) {
        // Must run first, because every step below writes into widgets that initComponents
        // creates.
        initComponents();
        
        this.core = core;
        
        listeners = new ActionListenerList();
        
        // A null original marks a new competitor and selects the defaults branch below.
        AbstractCompetitor orig = newCompetitor.getOriginal();
        
        // The competitor must already carry a division, because the starting event is read from it
        // and both combo boxes are preselected from these two values.
        AbstractDivision div = newCompetitor.getDivision();
        AbstractEvent evt = div.getEvent();
        
        cmp = newCompetitor;
        
        evtModel = new EventComboBoxModel(core.getDatabase().getEventTable());
        // Filled from the event table before it is installed and before setEvent selects evt in
        // it.
        evtModel.reload();
        
        eventList.setModel(evtModel);
        setEvent(evt);
        
        // Called with the competitor's own division, because getDivision would return null here
        // while divModel has not been created yet.
        updateDivisionList(evt, div);
        
        if (orig != null) {
            numberField.setValue(orig.getNumber());
            statusPanel.setReason(orig.getStatusReason());
            statusPanel.setStatus(orig.getStatus());
            
            // Times are optional; a null leaves the field empty, and the text comes from the
            // value's toString rather than the field's time formatter.
            if (orig.getStartTime() != null) {
                startTimeField.setText(orig.getStartTime().toString());
            }
            
            if (orig.getFinishTime() != null) {
                finishTimeField.setText(orig.getFinishTime().toString());
            }
            
            // Editing an existing competitor never chains into another entry, so the option is
            // turned off and locked.
            addMoreCheck.setEnabled(false);
            addMoreCheck.setSelected(false);
            
            setName("Edit Competitor: " + orig.getLabel());
            
        } else {
            // Defaults for a new competitor: number 0, no status reason, status "NEW" and empty
            // times.
            numberField.setValue(0);
            statusPanel.setReason(null);
            statusPanel.setStatus("NEW");
            
            startTimeField.setText(null);
            finishTimeField.setText(null);
            
            // Only enabled here; its checked state is left for setAddMore to decide.
            addMoreCheck.setEnabled(true);
            
            setName("New Competitor");
        }
    }
    
    
    
    //***************
    //entity methods
    //***************
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractEvent getRelatedEvent() {
        // Reports the event currently chosen in the combo box, which may differ from the saved
        // competitor's event before OK is pressed.
        return getEvent();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractDivision getRelatedDivision() {
        // Likewise the current division selection, or null before any division model exists.
        return getDivision();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractLocation getRelatedLocation() {
        // The panel offers no location, stage or checkpoint context, so these report null.
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        // Null while creating a new competitor, since the working copy has no original.
        return cmp.getOriginal();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractStage getRelatedStage() {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        return null;
    }
    
    
    
    //**********
    //dialog methods
    //**********
    
    /**
     * {@inheritDoc}
     */
    @Override
    public JButton getDefaultButton() {
        // OK is the default button; Cancel is marked not default-capable in initComponents.
        return okBtk;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractCompetitor getNewEntity() {
        return newCmp;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ActionListener[] getActionListeners() {
        return listeners.get();
    }
    
    /**
     * Sets whether the "Add More" option is checked.
     * @param checked true to check the option
     */
    public void setAddMore(boolean checked) {
        // Works even on the disabled box, so a call after construction can check it for an
        // existing competitor too.
        addMoreCheck.setSelected(checked);
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAddingMore() {
        return addMoreCheck.isSelected();
    }
    
    
    
    //**************
    //UI Generated code
    //**************
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        stateGroup = new javax.swing.ButtonGroup();
        buttonPanel = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        okBtk = new javax.swing.JButton();
        addMoreCheck = new javax.swing.JCheckBox();
        eventLabel = new javax.swing.JLabel();
        eventList = new javax.swing.JComboBox<>();
        divLabel = new javax.swing.JLabel();
        divList = new javax.swing.JComboBox<>();
        numberLabel = new javax.swing.JLabel();
        startTimeLabel = new javax.swing.JLabel();
        startTimeField = new javax.swing.JFormattedTextField();
        finishTimeLabel = new javax.swing.JLabel();
        finishTimeField = new javax.swing.JFormattedTextField();
        numberField = new com.brivolor.checkpointreporter.ui.components.TouchSpinner();
        statusPanel = new com.brivolor.checkpointreporter.ui.competitor.CompetitorStatusEditPanel();
        statusLabel = new javax.swing.JLabel();

        setEnabled(false);
        // Focus given to the panel as a whole is passed on to the number field.
        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // Label column takes 0.3 and field column 0.7 of extra width.
        layout.columnWeights = new double[] {0.3D, 0.7D};
        // Ten weights cover rows 0 to 9; the button panel in row 10 lies beyond the array.
        layout.rowWeights = new double[] {0.05D, 0.05D, 0.2D, 0.05D, 0.05D, 0.05D, 0.05D, 0.2D, 0.2D, 0.1D};
        setLayout(layout);

        buttonPanel.setToolTipText("");

        cancelBtn.setMnemonic('C');
        cancelBtn.setText("Cancel");
        // Keeps Enter bound to OK only.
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
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(buttonPanel, gridBagConstraints);

        eventLabel.setDisplayedMnemonic('E');
        eventLabel.setLabelFor(eventList);
        eventLabel.setText("Event");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(eventLabel, gridBagConstraints);

        // Designer placeholder items; the constructor swaps in evtModel.
        eventList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        eventList.setToolTipText("Parent event for the stage");
        // Each event change rebuilds the division list for the newly chosen event.
        eventList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eventListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(eventList, gridBagConstraints);

        divLabel.setDisplayedMnemonic('D');
        divLabel.setLabelFor(divList);
        divLabel.setText("Division");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(divLabel, gridBagConstraints);

        // Designer placeholder items; every updateDivisionList call installs a new
        // DivisionComboBoxModel.
        divList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        divList.setToolTipText("Parent division for the stage");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(divList, gridBagConstraints);

        numberLabel.setDisplayedMnemonic('N');
        numberLabel.setLabelFor(numberField);
        numberLabel.setText("Number");
        numberLabel.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        add(numberLabel, gridBagConstraints);

        startTimeLabel.setLabelFor(startTimeField);
        startTimeLabel.setText("Start time");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        add(startTimeLabel, gridBagConstraints);

        // Shows a time of day at the locale's FULL time style.
        startTimeField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new DateFormatter(DateFormat.getTimeInstance(DateFormat.FULL)
        ))
    );
    startTimeField.setEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    add(startTimeField, gridBagConstraints);

    finishTimeLabel.setLabelFor(finishTimeField);
    finishTimeLabel.setText("Finish time");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    add(finishTimeLabel, gridBagConstraints);

    finishTimeField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new DateFormatter(DateFormat.getTimeInstance(DateFormat.FULL)
    ))
  );
  finishTimeField.setEnabled(false);
  gridBagConstraints = new java.awt.GridBagConstraints();
  gridBagConstraints.gridx = 1;
  gridBagConstraints.gridy = 7;
  gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
  add(finishTimeField, gridBagConstraints);

  gridBagConstraints = new java.awt.GridBagConstraints();
  gridBagConstraints.gridx = 1;
  gridBagConstraints.gridy = 2;
  gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
  add(numberField, gridBagConstraints);

  gridBagConstraints = new java.awt.GridBagConstraints();
  gridBagConstraints.gridx = 1;
  gridBagConstraints.gridy = 3;
  gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
  add(statusPanel, gridBagConstraints);

  statusLabel.setDisplayedMnemonic('S');
  statusLabel.setLabelFor(statusPanel);
  statusLabel.setText("Status");
  gridBagConstraints = new java.awt.GridBagConstraints();
  gridBagConstraints.gridx = 0;
  gridBagConstraints.gridy = 3;
  add(statusLabel, gridBagConstraints);
}// </editor-fold>//GEN-END:initComponents

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        numberField.requestFocusInWindow();
    }//GEN-LAST:event_formFocusGained

    /**
     * Validates and applies the form, commits, then notifies listeners; either failure shows a
     * dialog and returns early, so no event is sent and newCmp keeps its previous value.
     */
    private void okBtkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBtkActionPerformed
        try {
            // A VerifyError here carries a validation message, such as a missing division, and
            // nothing has been committed yet.
            checkAndApplyForm();
        } catch (VerifyError ex) {
            JOptionPane.showMessageDialog(this,
                "Failed to commit the competitor:\n" + ex.toString(),
                "Failed to commit competitor",
                JOptionPane.ERROR_MESSAGE);

            return;
        }

        try {
            // Only a successful commit updates newCmp, and its return value, not cmp, becomes the
            // result.
            newCmp = cmp.commit();
        } catch (DatabaseException ex) {
            // The database failure is logged at SEVERE before the user sees it.
            java.util.logging.Logger.getLogger(getClass().getName()).log(
                java.util.logging.Level.SEVERE,
                null, ex
            );
            
            JOptionPane.showMessageDialog(this,
                "Failed to commit the competitor:\n" + ex.toString(),
                "Failed to commit competitor",
                JOptionPane.ERROR_MESSAGE);

            return;
        }

        listeners.actionPerformed(this, CMD_SUBMIT);
    }//GEN-LAST:event_okBtkActionPerformed

    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        // Cancel yields the untouched original, which is null for a new competitor, and leaves cmp
        // uncommitted.
        newCmp = cmp.getOriginal();
        listeners.actionPerformed(this, CMD_CANCEL);
    }//GEN-LAST:event_cancelBtnActionPerformed

    private void eventListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eventListActionPerformed
        updateDivisionList();
    }//GEN-LAST:event_eventListActionPerformed
    
    
    
    //****************
    //convienience methods
    //****************
    
    private void checkAndApplyForm() throws VerifyError {
        // Reading the division first lets a missing selection abort before any field of cmp is
        // changed.
        AbstractDivision div = getDivision();
        if (div == null) {
            throw new VerifyError("A division must be selected.");
        }
        
        cmp.setDivision(div);
        cmp.setNumber(numberField.getValue());
        
        // Status and status reason are copied by the status panel itself; start and finish times
        // are not written back.
        statusPanel.applyTo(cmp);
    }
    
    
    
    //**********
    //event field
    //**********
    
    private AbstractEvent getEvent() {
        // Selection lookup is delegated to the model, which maps the combo box's current row to an
        // event.
        return evtModel.getSelectedEntity(eventList);
    }
    
    private void setEvent(final AbstractEvent evt) {
        evtModel.setSelectedEntity(evt, eventList);
    }
    
    
    
    //************
    //Division field
    //************
    
    private AbstractDivision getDivision() {
        // Before the first division model exists there is nothing to read, so null is returned.
        if (divModel != null) {
            return divModel.getSelectedEntity(divList);
        } else {
            return null;
        }
    }
    
    private void setDivision(final AbstractDivision div) {
        // The check compares the selected event's id with the division's event id.
        AbstractEvent evt = getEvent();
        
        if (evt == null || div == null || !evt.getId().equals(div.getEventId())) {
            setEvent(evt);
        }
        
        // The division is selected in the current model; which row that is, or whether any is,
        // depends on that model.
        divModel.setSelectedEntity(div, divList);
    }
    
    /**
     * Rebuilds for whatever event is now selected while trying to keep the currently selected
     * division.
     */
    private void updateDivisionList() {
        updateDivisionList(getEvent());
    }
    
    private void updateDivisionList(AbstractEvent evt) {
        // Read from the old model before it is replaced, so the previous choice can be selected
        // again afterwards.
        AbstractDivision div = getDivision();
        
        updateDivisionList(evt, div);
    }
    
    /**
     * With no event selected the current division list is left untouched.
     */
    private void updateDivisionList(AbstractEvent evt, AbstractDivision div) {
        boolean subscribed = false;
        
        if (evt == null) {
            return;
        }
        
        if (divModel != null) {
            // Remembers whether the old model was subscribed so that state carries over to the new
            // one.
            subscribed = divModel.isSubscribed();
        }
        
        // A new model per event: for example, moving from event A to event B discards A's division
        // list entirely instead of filtering it.
        divModel = new DivisionComboBoxModel(evt);
        divList.setModel(divModel);
        // Installed before reload, so the combo box shows the rows as soon as they load.
        divModel.reload();
        
        if (subscribed) {
            divModel.subscribe();
        }
        
        // Runs last so the selection is made in the freshly loaded list.
        setDivision(div);
    }
}
