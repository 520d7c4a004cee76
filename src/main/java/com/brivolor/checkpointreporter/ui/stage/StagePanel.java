/*
 * Shows one stage in a Swing panel. A title area holds the stage label and its event and division
 * names, and a Checkpoints tab lists the checkpoints model built for this stage, with commands to
 * open, add, edit, reorder, move and delete checkpoints. Stage-level actions go through the
 * CheckpointReporter core, while order changes and deletions call checkpoint update, commit and
 * delete directly. The panel listens for database events on its stage and refreshes the title
 * labels from them. Callers must call subscribe after construction and unsubscribe when discarding
 * the panel, and the related-entity lookups read the checkpoint and location from the table's
 * selection.
 */
package com.brivolor.checkpointreporter.ui.stage;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractMutableCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.data.table.stage.StagesTable;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.EntityView;
import com.brivolor.checkpointreporter.ui.MultiTabView;
import com.brivolor.checkpointreporter.ui.checkpoint.CheckpointsTableModel;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

/**
 * UI panel for an {@link AbstractStage}.
 */
public class StagePanel extends javax.swing.JPanel implements DatabaseEventListener, EntityView, EntityNavigator, MultiTabView {
    /**
     * Shared class logger; the action handlers record user requests at FINEST.
     */
    private static final Logger logger = Logger.getLogger(StagePanel.class.getCanonicalName());
    
    /**
     * Tab title understood by setCurrentTabFromLabel; it equals the title given to the checkpoints
     * tab in initComponents.
     */
    public static final String TAB_CHECKPOINTS = "Checkpoints";
    
    /**
     * Stage currently shown; onDatabaseEvent replaces it with the new value of each stages-table
     * event, so it can become null if such an event carries none, which update and unsubscribe
     * both check for.
     */
    private AbstractStage stg;
    
    /**
     * Stages table of the stage's database; onDatabaseEvent compares each event's table against it
     * by identity.
     */
    private final StagesTable stgTbl;
    /**
     * Checkpoints model built for this stage, installed on checkpointsTable and used for every
     * selection lookup.
     */
    private final CheckpointsTableModel cptModel;
    private final CheckpointReporter core;
    
    public StagePanel(CheckpointReporter core, AbstractStage stg) {
        // Runs first because the following lines use the components it creates. Nothing is
        // registered here; events only arrive after subscribe is called.
        initComponents();
        
        this.core = core;
        
        Database db = stg.getDatabase();
        
        stgTbl = db.getStagesTable();
        cptModel = new CheckpointsTableModel(db.getCheckpointsTable(), stg);
        
        // Replaces the four-row placeholder model that initComponents installs.
        this.checkpointsTable.setModel(cptModel);
        
        // Hotkeys for the tabs
        this.stageTabs.setMnemonicAt(this.stageTabs.indexOfComponent(this.checkpointsPanel), KeyEvent.VK_C);

        // Assigned before update, which reads it to fill the title labels.
        this.stg = stg;
        
        update();
    }

    // <editor-fold defaultstate="collapsed" desc="Entity navigator">
    @Override
    public AbstractStage getEntity() {
        return stg;
    }

    /**
     * Event and division come straight from the stage, not from the checkpoints table.
     */
    @Override
    public AbstractEvent getRelatedEvent() {
        return this.getEntity().getEvent();
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        return this.getEntity().getDivision();
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        // Follows the checkpoint chosen by getRelatedCheckpoint, so it is the selected
        // checkpoint's location, else the first model entity's, and null when the model is empty.
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        
        if (cpt != null) {
            return cpt.getLocation();
        } else {
            return null;
        }
    }

    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        // No competitor is reported for a stage view.
        return null;
    }

    @Override
    public AbstractStage getRelatedStage() {
        return getEntity();
    }

    /**
     * Example: with the second and third rows selected, the first entity of the selection list is
     * returned; with no selection, the model's first entity; with an empty model, null.
     */
    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        // Try the checkpoints table first
        List<AbstractCheckpoint> cpts = cptModel.getSelectedEntities(checkpointsTable);
        
        // Fall back to the result from the model
        if (cpts.isEmpty()) {
            cpts = cptModel.getEntities();
        }
        
        // Return the first one
        if (cpts.isEmpty()) {
            return null;
        } else {
            return cpts.get(0);
        }
    }
    // </editor-fold>

    @Override
    public void subscribe() {
        // Registers for events on this stage before initialising the checkpoints model.
        stg.addDatabaseListener(this);
        
        cptModel.init();
    }

    @Override
    public void unsubscribe() {
        // stg is checked because an earlier stages-table event may have set it to null.
        if (stg != null) stg.removeDatabaseListener(this);
        
        cptModel.unsubscribe();
    }

    
    @Override
    public void onDatabaseEvent(DatabaseEvent evt) {
        // If the entity was updated, set up the new one
        if (evt.getTable() == stgTbl) {
            // The cast relies on each stages-table event carrying a stage, or null, as its new
            // value.
            stg = (AbstractStage) evt.getNew();
        }
        
        // Runs for every event; events from other tables keep the current stg and only refresh the
        // labels.
        update();
    }

    // <editor-fold defaultstate="collapsed" desc="Multi-tab view">
    @Override
    public String getCurrentTabLabel() {
        // Returns the selected tab's title, for example "Checkpoints" while that tab is shown.
        return stageTabs.getTitleAt(stageTabs.getSelectedIndex());
    }

    @Override
    public void setCurrentTabFromLabel(String label) {
        // Unknown labels leave the selection unchanged; a null label throws NullPointerException
        // because a switch on a String dereferences it.
        switch (label) {
            case TAB_CHECKPOINTS:
                stageTabs.setSelectedComponent(checkpointsPanel);
                break;
        }
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        // Listeners are attached to the tab pane itself, so they fire when the selected tab
        // changes.
        stageTabs.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        stageTabs.removeChangeListener(l);
    }

    @Override
    public ChangeListener[] getChangeListeners() {
        return stageTabs.getChangeListeners();
    }
    //</editor-fold>
    
    private void update() {
        // Skipped when stg is null, which leaves the previous texts in place.
        if (stg != null) {
            logger.finest("Updating stage");
            
            AbstractDivision div = stg.getDivision();
            // The event is taken from the division, not from the stage.
            AbstractEvent evt = div.getEvent();

            // Example: event "Spring Rally" and division "Open" give "Spring Rally / Open".
            String evtDivName = evt.getName() + " / " + div.getName();

            // The component name is "Stage: " followed by the stage label.
            this.setName("Stage: " + stg.getLabel());
            stageOrderNameLabel.setText(stg.getLabel());
            eventDivisionLabel.setText(evtDivName);
        }
    }
    
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the title area (NORTH) and the checkpoints tab (CENTER); the constructor calls it
        // before touching any component.
        jScrollPane1 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();
        jButton1 = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        stageTitlePane = new javax.swing.JPanel();
        stageOrderNameLabel = new javax.swing.JLabel();
        eventDivisionLabel = new javax.swing.JLabel();
        stageButtonPanel = new javax.swing.JPanel();
        editStageBtn = new javax.swing.JButton();
        deleteStageBtn = new javax.swing.JButton();
        stageTabs = new javax.swing.JTabbedPane();
        checkpointsPanel = new javax.swing.JPanel();
        checkpointsPane = new javax.swing.JScrollPane();
        checkpointsTable = new javax.swing.JTable();
        checkpointsCommandsPane = new javax.swing.JPanel();
        gotoCheckpointBtn = new javax.swing.JButton();
        addCheckpointBtn = new javax.swing.JButton();
        editCheckpointBtn = new javax.swing.JButton();
        moveCheckpointUpBtn = new javax.swing.JButton();
        reorderCheckpointsBtn = new javax.swing.JButton();
        moveCheckpointDownBtn = new javax.swing.JButton();
        deleteCheckpointsBtn = new javax.swing.JButton();

        jScrollPane1.setViewportView(jEditorPane1);

        jButton1.setText("jButton1");

        setLayout(new java.awt.BorderLayout());

        java.awt.GridBagLayout eventTitlePaneLayout = new java.awt.GridBagLayout();
        // The first column takes most of the spare width, and spare height is split 70/30 between
        // the stage label row and the event/division row.
        eventTitlePaneLayout.columnWeights = new double[] {0.9, 0.05, 0.05};
        eventTitlePaneLayout.rowWeights = new double[] {0.7, 0.3};
        stageTitlePane.setLayout(eventTitlePaneLayout);

        // The stage label is drawn 8 points larger than the label's default font.
        stageOrderNameLabel.setFont(stageOrderNameLabel.getFont().deriveFont(stageOrderNameLabel.getFont().getSize()+8f));
        stageOrderNameLabel.setText("Stage Label");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        stageTitlePane.add(stageOrderNameLabel, gridBagConstraints);
        stageOrderNameLabel.getAccessibleContext().setAccessibleDescription("Name of the stage");

        eventDivisionLabel.setFont(eventDivisionLabel.getFont());
        eventDivisionLabel.setText("Event / Division");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        stageTitlePane.add(eventDivisionLabel, gridBagConstraints);

        editStageBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/accessories-text-editor.png"))); // NOI18N
        editStageBtn.setMnemonic('E');
        editStageBtn.setToolTipText("");
        editStageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editStageBtnActionPerformed(evt);
            }
        });
        stageButtonPanel.add(editStageBtn);
        editStageBtn.getAccessibleContext().setAccessibleDescription("Edit this division");

        deleteStageBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/edit-delete.png"))); // NOI18N
        deleteStageBtn.setMnemonic('D');
        deleteStageBtn.setToolTipText("");
        deleteStageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteStageBtnActionPerformed(evt);
            }
        });
        stageButtonPanel.add(deleteStageBtn);
        deleteStageBtn.getAccessibleContext().setAccessibleDescription("Delete this division");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        stageTitlePane.add(stageButtonPanel, gridBagConstraints);

        add(stageTitlePane, java.awt.BorderLayout.NORTH);
        stageTitlePane.getAccessibleContext().setAccessibleName("Division name");

        checkpointsPanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model with four empty, read-only rows; the constructor replaces it with
        // cptModel.
        checkpointsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null}
            },
            new String [] {
                "Order", "Number", "Location", "Start Time", "Finish Time"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        checkpointsTable.setRowHeight(30);
        checkpointsTable.setRowMargin(0);
        // Several rows can be selected at once; the move, delete and selection-based commands act
        // on that selection.
        checkpointsTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        checkpointsTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        checkpointsPane.setViewportView(checkpointsTable);

        checkpointsPanel.add(checkpointsPane, java.awt.BorderLayout.CENTER);

        gotoCheckpointBtn.setMnemonic('G');
        gotoCheckpointBtn.setText("Go To…");
        gotoCheckpointBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gotoCheckpointBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(gotoCheckpointBtn);

        addCheckpointBtn.setMnemonic('A');
        addCheckpointBtn.setText("Add…");
        addCheckpointBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addCheckpointBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(addCheckpointBtn);

        editCheckpointBtn.setMnemonic('T');
        editCheckpointBtn.setText("Edit…");
        editCheckpointBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCheckpointBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(editCheckpointBtn);

        moveCheckpointUpBtn.setMnemonic('U');
        moveCheckpointUpBtn.setText("Move Up");
        moveCheckpointUpBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveCheckpointUpBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(moveCheckpointUpBtn);

        reorderCheckpointsBtn.setMnemonic('R');
        reorderCheckpointsBtn.setText("Re-order");
        reorderCheckpointsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reorderCheckpointsBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(reorderCheckpointsBtn);

        moveCheckpointDownBtn.setMnemonic('N');
        moveCheckpointDownBtn.setText("Move Down");
        moveCheckpointDownBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveCheckpointDownBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(moveCheckpointDownBtn);

        deleteCheckpointsBtn.setMnemonic('L');
        deleteCheckpointsBtn.setText("Delete");
        deleteCheckpointsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteCheckpointsBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(deleteCheckpointsBtn);

        checkpointsPanel.add(checkpointsCommandsPane, java.awt.BorderLayout.SOUTH);

        // The title must equal TAB_CHECKPOINTS so that getCurrentTabLabel and
        // setCurrentTabFromLabel agree.
        stageTabs.addTab("Checkpoints", checkpointsPanel);

        add(stageTabs, java.awt.BorderLayout.CENTER);
        stageTabs.getAccessibleContext().setAccessibleName("Division tabs");
    }// </editor-fold>//GEN-END:initComponents

    private void editStageBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editStageBtnActionPerformed
        logger.finest("Edit division requested");
        
        // Show the stage editor
        core.editEntity(getEntity());
    }//GEN-LAST:event_editStageBtnActionPerformed

    private void deleteStageBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteStageBtnActionPerformed
        logger.finest("Delete division requested");
        
        // Only YES_OPTION deletes; NO and closing the dialog (CLOSED_OPTION) both take the cancel
        // branch.
        int res = JOptionPane.showConfirmDialog(this, "Delete this stage? (This cannot be undone)", "Delete stage", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        
        if (res == JOptionPane.YES_OPTION) {
            try {
                // Delete this stage
                core.deleteEntity(getEntity());
            } catch (DatabaseException ex) {
                // On failure the error is logged and shown, and nothing else is changed by this
                // handler.
                Logger.getLogger(StagePanel.class.getName()).log(Level.SEVERE, "Failed to delete stage per user request", ex);

                JOptionPane.showMessageDialog(this, "Failed to delete the stage:\n" + ex.getMessage(), "Failed to delete the stage", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            logger.finest("Deletion cancelled");
        }
    }//GEN-LAST:event_deleteStageBtnActionPerformed

    private void addCheckpointBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addCheckpointBtnActionPerformed
        logger.finest("Add checkpoint requested");
        
        // Show the checkpoint editor
        core.addCheckpoint(getEntity());
    }//GEN-LAST:event_addCheckpointBtnActionPerformed

    private void gotoCheckpointBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gotoCheckpointBtnActionPerformed
        // Only the first selected checkpoint is shown; with nothing selected the button does
        // nothing.
        List<AbstractCheckpoint> selected = cptModel.getSelectedEntities(checkpointsTable);
        
        logger.log(Level.FINEST, "Go to checkpoint selected: {0} entities", selected.size());
        
        if (!selected.isEmpty()) {
            AbstractCheckpoint first = selected.get(0);
            
            logger.log(Level.FINEST, "Going to {0}", first);
            
            // Show the checkpoint
            core.showEntity(first);
        }
    }//GEN-LAST:event_gotoCheckpointBtnActionPerformed

    private void editCheckpointBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editCheckpointBtnActionPerformed
        // As with Go To, only the first selected checkpoint is edited, and an empty selection is
        // ignored.
        List<AbstractCheckpoint> selected = cptModel.getSelectedEntities(checkpointsTable);
        
        logger.log(Level.FINEST, "Edit checkpoint selected: {0} entities", selected.size());
        
        if (!selected.isEmpty()) {
            AbstractCheckpoint first = selected.get(0);
            
            logger.log(Level.FINEST, "Editing {0}", first);
            
            // Show the checkpoint editor
            core.editEntity(first);
        }
    }//GEN-LAST:event_editCheckpointBtnActionPerformed

    private void reorderCheckpointsBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reorderCheckpointsBtnActionPerformed
        try {
            logger.log(Level.FINEST, "Re-order the checkpoints");
            
            // Works on all checkpoints of the stage rather than the table selection. They are
            // copied into a new list, which sort(null) orders in place by the checkpoints' natural
            // ordering.
            List<AbstractCheckpoint> selected = new ArrayList<>(stg.getCheckpoints());
            // Sort the selected entities
            selected.sort(null);

            try {
                // All updates are prepared before any is committed, so a failure while preparing
                // them commits nothing.
                ArrayList<AbstractMutableCheckpoint> cpts = new ArrayList<>();

                // Set the new orders
                int order = 1;
                // Example: three checkpoints sorted as A, B, C receive orders 1, 2 and 3, whatever
                // their old orders were.
                for (AbstractCheckpoint cpt : selected) {
                    cpts.add(cpt.update().setOrder(order));

                    order++;
                }

                // Commit the changes
                for (AbstractMutableCheckpoint cpt : cpts) {
                    try {
                        // Commits run in list order and stop at the first failure; checkpoints
                        // committed before it keep their new order.
                        cpt.commit();
                    } catch (DatabaseException ex) {
                        JOptionPane.showMessageDialog(this, "Failed to update the order of " + cpt.getOriginal().getLabel() + "\n" + ex.getMessage(), "Failed to update the checkpoint", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            } finally {
                // Select the entities in the table
                ArrayList<EntityReference> list = new ArrayList<>(selected.size());
                list.addAll(selected);
                // Runs even after a failed commit and selects every checkpoint of the stage in the
                // table.
                cptModel.setSelectedEntities(checkpointsTable, list);
            }
        } catch (DatabaseException ex) {
            // Reached for a DatabaseException thrown outside the per-commit catch, such as while
            // loading the checkpoints or preparing their updates.
            Logger.getLogger(StagePanel.class.getName()).log(Level.SEVERE, "Failed to re-number checkpoints", ex);

            JOptionPane.showMessageDialog(this, "Failed to update the order of the "
                        + " checkpoints.\n" + ex.getMessage(), "Failed to update the checkpoints' ordering", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_reorderCheckpointsBtnActionPerformed

    private void moveCheckpointUpBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_moveCheckpointUpBtnActionPerformed
        // Moving up means a lower order number, so the direction is -1.
        moveCheckpoints(-1);
    }//GEN-LAST:event_moveCheckpointUpBtnActionPerformed

    private void moveCheckpointDownBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_moveCheckpointDownBtnActionPerformed
        moveCheckpoints(1);
    }//GEN-LAST:event_moveCheckpointDownBtnActionPerformed

    private void deleteCheckpointsBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteCheckpointsBtnActionPerformed
        logger.finest("Delete checkpoints requested");
        
        // Deletes the selected checkpoints one by one without a confirmation dialog. The first
        // failure shows a message and skips the rest, while earlier deletions remain.
        List<AbstractCheckpoint> selected = cptModel.getSelectedEntities(checkpointsTable);
        
        for (AbstractCheckpoint cpt : selected) {    
            try {
                cpt.delete();
            } catch (DatabaseException ex) {
                JOptionPane.showMessageDialog(this, "Failed to delete the checkpoint " + cpt.getLabel() + "\n" + ex.getMessage(), "Failed to delete the checkpoint", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }//GEN-LAST:event_deleteCheckpointsBtnActionPerformed

    /**
     * Shifts each selected checkpoint's order by direction (-1 up, +1 down). Example: selected
     * orders 3 and 4 moved up become 2 and 3.
     */
    private void moveCheckpoints(int direction) {
        logger.log(Level.FINEST, "Move checkpoints requested: dir {0}", direction);
        
        List<AbstractCheckpoint> selected = cptModel.getSelectedEntities(checkpointsTable);

        try {
            ArrayList<AbstractMutableCheckpoint> cpts = new ArrayList<>();

            // Set the new orders
            for (AbstractCheckpoint cpt : selected) {
                int order = cpt.getOrder();
                int next = order + direction;
                
                // If any selected checkpoint would go below order 1, the method returns before the
                // commit loop, so nothing is committed. Example: orders 1 and 2 moved up give 0
                // for the first, and neither changes.
                if (next < 1) {
                    return;
                }
                
                cpts.add(cpt.update().setOrder(next));
            }

            // Commit the changes
            for (AbstractMutableCheckpoint cpt : cpts) {
                try {
                    // The same commit rule applies as in reordering: stop at the first failure and
                    // keep the earlier commits.
                    cpt.commit();
                } catch (DatabaseException ex) {
                    JOptionPane.showMessageDialog(this, "Failed to update the order of " + cpt.getOriginal().getLabel() + "\n" + ex.getMessage(), "Failed to update the checkpoint", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        } finally {
            // Select the entities in the table
            ArrayList<EntityReference> list = new ArrayList<>(selected.size());
            
            list.addAll(selected);
            
            // Reselects the checkpoints that were selected before the move, whether it was
            // committed, refused or failed.
            cptModel.setSelectedEntities(checkpointsTable, list);
        }
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addCheckpointBtn;
    private javax.swing.JPanel checkpointsCommandsPane;
    private javax.swing.JScrollPane checkpointsPane;
    private javax.swing.JPanel checkpointsPanel;
    /**
     * Shows cptModel; its selection drives Go To, Edit, Move and Delete.
     */
    private javax.swing.JTable checkpointsTable;
    private javax.swing.JButton deleteCheckpointsBtn;
    private javax.swing.JButton deleteStageBtn;
    private javax.swing.JButton editCheckpointBtn;
    private javax.swing.JButton editStageBtn;
    private javax.swing.JLabel eventDivisionLabel;
    private javax.swing.JButton gotoCheckpointBtn;
    private javax.swing.JButton jButton1;
    private javax.swing.JEditorPane jEditorPane1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JButton moveCheckpointDownBtn;
    private javax.swing.JButton moveCheckpointUpBtn;
    private javax.swing.JButton reorderCheckpointsBtn;
    private javax.swing.JPanel stageButtonPanel;
    private javax.swing.JLabel stageOrderNameLabel;
    private javax.swing.JTabbedPane stageTabs;
    private javax.swing.JPanel stageTitlePane;
    // End of variables declaration//GEN-END:variables
}
