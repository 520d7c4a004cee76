/*
 * Swing form that edits one division's name and parent event, serving both creation and editing of
 * a division. The constructor fills the fields from the mutable division's original, or clears
 * them when there is none. OK runs checkAndApplyForm to copy the fields into the mutable division,
 * commits it, stores the result as the new entity, then fires CMD_SUBMIT. Cancel stores the
 * original as the new entity and fires CMD_CANCEL. Listeners are notified only after newDiv is
 * set, so their handlers can read getNewEntity and isAddingMore.
 */
package com.brivolor.checkpointreporter.ui.division;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.EntityEditor;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.AbstractMutableDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.EventTable;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;
import com.brivolor.checkpointreporter.ui.event.EventComboBoxModel;
import com.brivolor.checkpointreporter.ui.event.EventEditPanel;

import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DivisionEditPanel extends javax.swing.JPanel implements DefaultButtonView, EntityNavigator, EntityEditor<AbstractDivision> {
    
    /**
     * Command strings sent with this panel to the registered listeners when the form is submitted
     * or cancelled.
     */
    public static final String CMD_SUBMIT = "submit";
    public static final String CMD_CANCEL = "cancel";

    /**
     * Working copy the form writes into; its getOriginal is the division being edited, or null
     * when a new one is being created.
     */
    private final AbstractMutableDivision div;
    /**
     * Result read through getNewEntity: null until OK commits or Cancel runs, then the committed
     * division or the original.
     */
    private AbstractDivision newDiv;
    private final ActionListenerList listeners;
    private final EventComboBoxModel eventListModel;
    private final CheckpointReporter core;
    
    /**
     * initComponents must run first, since the rest of the constructor fills the components it
     * creates. div.getEvent() must be non-null even for a new division, because its table is used
     * to build the event list.
     */
    public DivisionEditPanel(CheckpointReporter core, AbstractMutableDivision div) {
        initComponents();
        
        this.core = core;
        this.div = div;
        this.listeners = new ActionListenerList();

        AbstractDivision orig = div.getOriginal();
        AbstractEvent evt = div.getEvent();
   
        // The event list is loaded from the same table as the division's current event, reloaded
        // before being attached, and that event is then preselected.
        eventListModel = new EventComboBoxModel((EventTable) evt.getTable());
        eventListModel.reload();
        eventList.setModel(eventListModel);
        eventListModel.setSelectedEntity(evt, eventList);
        
        // A non-null original means editing: its name fills the field and appears in the panel
        // name.
        if(orig != null) {
            nameField.setText(orig.getName());
            addMoreCheck.setEnabled(false); //Editing, so it makes no sense to add more
            addMoreCheck.setSelected(false);
            
            setName("Edit Division: " + orig.getName());
        } else {
            // For a new division the field is cleared of the default text set in initComponents,
            // and Add More is offered.
            nameField.setText(null);
            addMoreCheck.setEnabled(true);
            
            setName("New Division");
        }
      
        // Focus starts in the name field; formFocusGained repeats this whenever the panel itself
        // later gains focus.
        nameField.requestFocusInWindow();
    }
    
    /**
     * Exposes OK as the default button for the view hosting this panel.
     */
    @Override
    public JButton getDefaultButton() {
        return okBtk;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        okBtk = new javax.swing.JButton();
        addMoreCheck = new javax.swing.JCheckBox();
        eventLabel = new javax.swing.JLabel();
        eventList = new javax.swing.JComboBox<>();

        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        // Two columns take 0.3 and 0.7 of spare width; rows 0 (event), 1 (name) and 2 (buttons)
        // take 0.1, 0.8 and 0.1 of spare height.
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWeights = new double[] {0.3, 0.7};
        layout.rowWeights = new double[] {0.1, 0.8, 0.1};
        setLayout(layout);

        nameLabel.setDisplayedMnemonic('N');
        nameLabel.setLabelFor(nameField);
        nameLabel.setText("Name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(nameLabel, gridBagConstraints);

        nameField.setText("Division Name");
        nameField.setToolTipText("The name of the division");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(nameField, gridBagConstraints);

        cancelBtn.setMnemonic('C');
        cancelBtn.setText("Cancel");
        // Cancel may not become a default button, leaving okBtk as the one getDefaultButton
        // offers.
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
        // Add More sits in the button row; isAddingMore reports its state to whoever handles
        // CMD_SUBMIT.
        buttonPanel.add(addMoreCheck);

        // The button row spans both columns and fills its cell in both directions.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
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

        // The constructor replaces this model with eventListModel.
        eventList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        eventList.setToolTipText("Parent event for the division");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(eventList, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Validation and commit are separate steps: a VerifyError from checkAndApplyForm shows its
     * message and leaves the form open, a DatabaseException from commit is logged and shown the
     * same way, and in both cases no listener is told and newDiv keeps its previous value.
     */
    private void okBtkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBtkActionPerformed
        try {
            
            checkAndApplyForm();
            
        } catch(VerifyError ex) {
            JOptionPane.showMessageDialog(this, "Failed to commit the division:\n"+ex.toString(),
                    "Failed to commit division",JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            // commit returns the stored division, which becomes the new entity.
            newDiv = div.commit();
        }
        catch (DatabaseException ex) {
            Logger.getLogger(EventEditPanel.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Failed to commit the division:\n"+ex.toString(),
                    "Failed to commit division",JOptionPane.ERROR_MESSAGE);
            return;
        }
        listeners.actionPerformed(this, CMD_SUBMIT);
    }//GEN-LAST:event_okBtkActionPerformed

    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        // On cancel the new entity is the unchanged original, which is null when a new division
        // was being created.
        newDiv = div.getOriginal();
        listeners.actionPerformed(this, CMD_CANCEL);
    }//GEN-LAST:event_cancelBtnActionPerformed

    private void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        nameField.requestFocusInWindow();
    }//GEN-LAST:event_formFocusGained

    @Override
    public AbstractEvent getRelatedEvent() {
        return eventListModel.getSelectedEntity(eventList);
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        return div.getOriginal();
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
    public AbstractDivision getNewEntity() {
        return newDiv;
    }

    /**
     * Sets the Add More box directly, even while the constructor has disabled it for editing.
     */
    public void setAddMore(boolean checked) {
        addMoreCheck.setSelected(checked);
    }

    @Override
    public boolean isAddingMore() {
        return addMoreCheck.isSelected();
    }

    /**
     * Registered listeners receive CMD_SUBMIT or CMD_CANCEL from the button handlers.
     */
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
     * Copies the form into div, throwing VerifyError with a message for the user when a field is
     * rejected; nothing is committed here. The name is applied before the event is checked, so a
     * missing event leaves div holding the new name but its old event.
     */
    private void checkAndApplyForm() throws VerifyError {
        final String name = nameField.getText();
        // isBlank rejects empty and whitespace-only names such as three spaces; an accepted name
        // is stored untrimmed.
        if(name.isBlank()) throw new VerifyError("Division name must not be blank.");
        div.setName(name);
        
        final AbstractEvent evt = eventListModel.getSelectedEntity(eventList);
        if(evt == null) throw new VerifyError("An event must be selected");
        div.setEvent(evt);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox addMoreCheck;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JLabel eventLabel;
    /**
     * Declared with String items, but its selection is read back as an event only through
     * eventListModel.getSelectedEntity.
     */
    private javax.swing.JComboBox<String> eventList;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JButton okBtk;
    // End of variables declaration//GEN-END:variables
}
