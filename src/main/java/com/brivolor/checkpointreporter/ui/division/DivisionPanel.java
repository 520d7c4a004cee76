/*
 * Shows one division in a Swing panel: a header with the division and event names and edit/delete
 * buttons, plus tabs whose competitor and stage tables are backed by models built from the
 * division's own database. The constructor builds the widgets first, then binds the models and
 * fills the header. subscribe() must be called to start receiving database events and to
 * initialise the models, and unsubscribe() reverses both. Database events from the divisions table
 * replace the held division before the header is refreshed. Button handlers read the table
 * selections through the models and either pass the work to the core (edit, add, show, delete
 * division) or change the entities directly (delete, re-order and move stages, delete
 * competitors), reporting failures in dialogs.
 */
package com.brivolor.checkpointreporter.ui.division;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractMutableStage;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.EntityView;
import com.brivolor.checkpointreporter.ui.MultiTabView;
import com.brivolor.checkpointreporter.ui.competitor.CompetitorsTableModel;
import com.brivolor.checkpointreporter.ui.stage.StagesTableModel;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

/**
 * Displays a division with its competitors and stages
 *
 */
public class DivisionPanel extends javax.swing.JPanel implements DatabaseEventListener,
        EntityNavigator, EntityView, MultiTabView
{

    /**
     * Keyed by the canonical class name, which for this top-level class equals getName(), so the
     * delete handlers' separate getLogger calls reach the same logger.
     */
    private static final Logger logger = Logger.getLogger(DivisionPanel.class.getCanonicalName());

    /**
     * Must equal the title given to the competitors tab in initComponents, because
     * getCurrentTabLabel returns tab titles and setCurrentTabFromLabel matches them against these
     * constants.
     */
    public static final String TAB_COMPETITORS = "Competitors";

    /**
     * Must equal the stages tab title for the same label round trip between getCurrentTabLabel and
     * setCurrentTabFromLabel.
     */
    public static final String TAB_STAGES = "Stages";

    /**
     * Creates new form DivisionPanel
     *
     *
     * @param core Checkpoint Reporter Core
     * @param div Division to display on this panel
     */
    public DivisionPanel(CheckpointReporter core, AbstractDivision div)
    {
        // Initialize common GUI stuff
        initComponents();

        // Kept so that edit, add, show and delete requests from the buttons can be handed to the
        // application core.
        this.core = core;

        // The divisions table and both models come from the division's own database, so events and
        // rows refer to the same store as the division.
        Database db = div.getDatabase();
        divTbl = db.getDivisionsTable();
        // These models replace the placeholder DefaultTableModels installed by initComponents, so
        // this must run after initComponents has created the tables.
        cmpModel = new CompetitorsTableModel(db.getCompetitorsTable(), div);
        competitorsTable.setModel(cmpModel);
        stgModel = new StagesTableModel(db.getStagesTable(), div);
        stagesTable.setModel(stgModel);

        // Tabs are looked up by component index, which only exists once initComponents has added
        // both panels to the tab pane.
        divisionTabs.setMnemonicAt(divisionTabs.indexOfComponent(stagesPanel), KeyEvent.VK_S);
        divisionTabs.setMnemonicAt(divisionTabs.indexOfComponent(competitorsPanel), KeyEvent.VK_C);

        // Set specified division
        this.div = div;

        // Update GUI
        update();
    }

    /**
     * Gets the associated Division
     *
     * @return Referenced Division
     */
    @Override
    public AbstractDivision getEntity()
    {
        // Returns the current division, which onDatabaseEvent may have swapped for a newer copy
        // since construction.
        return div;
    }

    /**
     * Walks from the current division to the event it belongs to.
     */
    @Override
    public AbstractEvent getRelatedEvent()
    {
        return getEntity().getEvent();
    }

    @Override
    public AbstractDivision getRelatedDivision()
    {
        return getEntity();
    }

    /**
     * A division view has no location context, so no location is offered.
     */
    @Override
    public AbstractLocation getRelatedLocation()
    {
        return null;
    }

    /**
     * Picks the first selected competitor, falling back to the first row of the model when nothing
     * is selected; for example with no selection and rows A and B it returns A, and with an empty
     * model it returns null.
     */
    @Override
    public AbstractCompetitor getRelatedCompetitor()
    {
        List<AbstractCompetitor> cmps = cmpModel.getSelectedEntities(competitorsTable);
        if (cmps.isEmpty()) {
            cmps = cmpModel.getEntities();
        }

        if (cmps.isEmpty()) {
            return null;
        }

        return cmps.get(0);
    }

    /**
     * Same rule as getRelatedCompetitor applied to the stages table: first selected stage, else
     * the first stage listed, else null.
     */
    @Override
    public AbstractStage getRelatedStage()
    {
        List<AbstractStage> stgs = stgModel.getSelectedEntities(stagesTable);
        if (stgs.isEmpty()) {
            stgs = stgModel.getEntities();
        }

        if (stgs.isEmpty()) {
            return null;
        }

        return stgs.get(0);
    }

    /**
     * A division view has no single checkpoint, so none is offered.
     */
    @Override
    public AbstractCheckpoint getRelatedCheckpoint()
    {
        return null;
    }

    /**
     * Registers for database events on the division, then initialises both table models; call this
     * before the panel is expected to track changes, and pair it with unsubscribe.
     */
    @Override
    public void subscribe()
    {
        div.addDatabaseListener(this);
        cmpModel.init();
        stgModel.init();
    }

    /**
     * Reverses subscribe; the division may have become null through onDatabaseEvent, hence the
     * guard, while the models are always unsubscribed.
     */
    @Override
    public void unsubscribe()
    {
        // Stop reporting database events
        if (div != null) {
            div.removeDatabaseListener(this);
        }
        cmpModel.unsubscribe();
        stgModel.unsubscribe();
    }

    /**
     * Shows the stages tab for this division
     */
    public void showStages()
    {
        // Selects the stages tab, which also fires any change listeners added through
        // addChangeListener.
        divisionTabs.setSelectedComponent(stagesPanel);
    }

    /**
     * Shows the competitors tab for this division
     */
    public void showCompetitors()
    {
        // Selects the competitors tab, which also fires any change listeners added through
        // addChangeListener.
        divisionTabs.setSelectedComponent(competitorsPanel);
    }

    /**
     * Events from the divisions table carry the division's new state, so the field is replaced to
     * keep the header in step with renames; events from any other table only refresh the header
     * using the division already held.
     */
    @Override
    public void onDatabaseEvent(DatabaseEvent evt)
    {
        if (evt.getTable() == divTbl) {
            // If an event carries no new value, div becomes null and update then leaves the header
            // labels unchanged.
            div = (AbstractDivision) evt.getNew();
        }

        update();
    }

    /**
     * Returns the title of the selected tab, which is one of TAB_COMPETITORS or TAB_STAGES.
     */
    @Override
    public String getCurrentTabLabel()
    {
        return divisionTabs.getTitleAt(divisionTabs.getSelectedIndex());
    }

    /**
     * An unknown label matches no case and leaves the current tab selected; a null label makes the
     * string switch throw NullPointerException.
     */
    @Override
    public void setCurrentTabFromLabel(String label)
    {
        switch (label) {
        case TAB_COMPETITORS:
            divisionTabs.setSelectedComponent(competitorsPanel);
            break;
        case TAB_STAGES:
            divisionTabs.setSelectedComponent(stagesPanel);
            break;

        }

    }

    /**
     * Listeners are attached to the tab pane itself, so they are told whenever the selected tab
     * changes.
     */
    @Override
    public void addChangeListener(ChangeListener l)
    {
        divisionTabs.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l)
    {
        divisionTabs.removeChangeListener(l);
    }

    @Override
    public ChangeListener[] getChangeListeners()
    {
        return divisionTabs.getChangeListeners();
    }

    /**
     * Refreshes the component name and header labels from the current division; when the division
     * is null nothing is changed.
     */
    private void update()
    {
        if (div != null) {
            logger.finest("Updating division");

            final AbstractEvent evt = div.getEvent();
            setName("Division: " + div.getLabel());
            divisionNameLabel.setText(div.getName());
            // evt here is the division's event entity, not a Swing event.
            eventNameLabel.setText(evt.getName());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by
     * the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        divisionTitlePane = new javax.swing.JPanel();
        divisionNameLabel = new javax.swing.JLabel();
        eventNameLabel = new javax.swing.JLabel();
        divisionButtonPanel = new javax.swing.JPanel();
        editDivisionBtn = new javax.swing.JButton();
        deleteDivisionBtn = new javax.swing.JButton();
        divisionTabs = new javax.swing.JTabbedPane();
        competitorsPanel = new javax.swing.JPanel();
        competitorsPane = new javax.swing.JScrollPane();
        competitorsTable = new javax.swing.JTable();
        competitorsCommandsPane = new javax.swing.JPanel();
        gotoCompetitorBtn = new javax.swing.JButton();
        addCompetitorBtn = new javax.swing.JButton();
        editCompetitorBtn = new javax.swing.JButton();
        deleteCompetitorBtn = new javax.swing.JButton();
        stagesPanel = new javax.swing.JPanel();
        stagesPane = new javax.swing.JScrollPane();
        stagesTable = new javax.swing.JTable();
        stagesCommandsPane = new javax.swing.JPanel();
        gotoStageBtn = new javax.swing.JButton();
        addStageBtn = new javax.swing.JButton();
        editStageBtn = new javax.swing.JButton();
        moveUpBtn = new javax.swing.JButton();
        reorderStagesBtn = new javax.swing.JButton();
        moveDownBtn = new javax.swing.JButton();
        deleteStageBtn = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        java.awt.GridBagLayout divisionTitlePaneLayout = new java.awt.GridBagLayout();
        // Extra width is split 95 to 5 between the title column and the button column, keeping the
        // edit and delete buttons narrow on the right.
        divisionTitlePaneLayout.columnWeights = new double[] {0.95, 0.05};
        // Extra height is split 70 to 30 between the division name row and the event name row.
        divisionTitlePaneLayout.rowWeights = new double[] {0.7, 0.3};
        divisionTitlePane.setLayout(divisionTitlePaneLayout);

        // The division name is drawn 8 points larger than the default label font.
        divisionNameLabel.setFont(divisionNameLabel.getFont().deriveFont(divisionNameLabel.getFont().getSize()+8f));
        divisionNameLabel.setText("Division Name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        divisionTitlePane.add(divisionNameLabel, gridBagConstraints);
        divisionNameLabel.getAccessibleContext().setAccessibleDescription("Name of the event");

        eventNameLabel.setText("Event name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        divisionTitlePane.add(eventNameLabel, gridBagConstraints);

        editDivisionBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/accessories-text-editor.png"))); // NOI18N
        editDivisionBtn.setMnemonic('E');
        editDivisionBtn.setToolTipText("");
        editDivisionBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editDivisionBtnActionPerformed(evt);
            }
        });
        divisionButtonPanel.add(editDivisionBtn);
        editDivisionBtn.getAccessibleContext().setAccessibleDescription("Edit this division");

        deleteDivisionBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/edit-delete.png"))); // NOI18N
        deleteDivisionBtn.setMnemonic('D');
        deleteDivisionBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteDivisionBtnActionPerformed(evt);
            }
        });
        divisionButtonPanel.add(deleteDivisionBtn);
        deleteDivisionBtn.getAccessibleContext().setAccessibleDescription("Delete this division");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The edit and delete division buttons sit in the top right corner of their cell.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        divisionTitlePane.add(divisionButtonPanel, gridBagConstraints);

        add(divisionTitlePane, java.awt.BorderLayout.NORTH);
        divisionTitlePane.getAccessibleContext().setAccessibleName("Division name");

        competitorsPanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model with four empty read-only rows; the constructor replaces it with a
        // CompetitorsTableModel.
        competitorsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null},
                {null, null, null, null, null}
            },
            new String [] {
                "Number", "Status", "Reason", "Start Time", "Finish Time"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.Object.class, java.lang.Object.class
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
        // Taller rows than the default; the stages table uses the same height.
        competitorsTable.setRowHeight(30);
        competitorsTable.setRowMargin(0);
        // Multiple selection lets the edit and delete competitor handlers act on several
        // competitors at once.
        competitorsTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        competitorsPane.setViewportView(competitorsTable);

        competitorsPanel.add(competitorsPane, java.awt.BorderLayout.CENTER);

        gotoCompetitorBtn.setMnemonic('G');
        gotoCompetitorBtn.setText("Go To\u2026");
        gotoCompetitorBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gotoCompetitorBtnActionPerformed(evt);
            }
        });
        competitorsCommandsPane.add(gotoCompetitorBtn);

        addCompetitorBtn.setMnemonic('A');
        addCompetitorBtn.setText("Add\u2026");
        addCompetitorBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addCompetitorBtnActionPerformed(evt);
            }
        });
        competitorsCommandsPane.add(addCompetitorBtn);

        editCompetitorBtn.setMnemonic('T');
        editCompetitorBtn.setText("Edit\u2026");
        editCompetitorBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCompetitorBtnActionPerformed(evt);
            }
        });
        competitorsCommandsPane.add(editCompetitorBtn);

        deleteCompetitorBtn.setMnemonic('L');
        deleteCompetitorBtn.setText("Delete");
        deleteCompetitorBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteCompetitorBtnActionPerformed(evt);
            }
        });
        competitorsCommandsPane.add(deleteCompetitorBtn);

        competitorsPanel.add(competitorsCommandsPane, java.awt.BorderLayout.SOUTH);

        divisionTabs.addTab("Competitors", competitorsPanel);

        stagesPanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model for the stages table, replaced in the constructor by a
        // StagesTableModel.
        stagesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null},
                {null, null},
                {null, null},
                {null, null}
            },
            new String [] {
                "Order", "Name"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.String.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        stagesTable.setRowHeight(30);
        stagesTable.setRowMargin(0);
        // Multiple selection allows several stages to be moved or deleted together.
        stagesTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        stagesTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        stagesPane.setViewportView(stagesTable);

        stagesPanel.add(stagesPane, java.awt.BorderLayout.CENTER);

        gotoStageBtn.setMnemonic('G');
        gotoStageBtn.setText("Go To\u2026");
        gotoStageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gotoStageBtnActionPerformed(evt);
            }
        });
        stagesCommandsPane.add(gotoStageBtn);

        addStageBtn.setMnemonic('A');
        addStageBtn.setText("Add\u2026");
        addStageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addStageBtnActionPerformed(evt);
            }
        });
        stagesCommandsPane.add(addStageBtn);

        editStageBtn.setMnemonic('T');
        editStageBtn.setText("Edit\u2026");
        editStageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editStageBtnActionPerformed(evt);
            }
        });
        stagesCommandsPane.add(editStageBtn);

        moveUpBtn.setMnemonic('U');
        moveUpBtn.setText("Move Up");
        moveUpBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveUpBtnActionPerformed(evt);
            }
        });
        stagesCommandsPane.add(moveUpBtn);

        reorderStagesBtn.setMnemonic('R');
        reorderStagesBtn.setText("Re-order all");
        reorderStagesBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reorderStagesBtnActionPerformed(evt);
            }
        });
        stagesCommandsPane.add(reorderStagesBtn);

        moveDownBtn.setMnemonic('N');
        moveDownBtn.setText("Move Down");
        moveDownBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moveDownBtnActionPerformed(evt);
            }
        });
        stagesCommandsPane.add(moveDownBtn);

        deleteStageBtn.setMnemonic('L');
        deleteStageBtn.setText("Delete");
        deleteStageBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteStageBtnActionPerformed(evt);
            }
        });
        stagesCommandsPane.add(deleteStageBtn);

        stagesPanel.add(stagesCommandsPane, java.awt.BorderLayout.SOUTH);

        divisionTabs.addTab("Stages", stagesPanel);

        add(divisionTabs, java.awt.BorderLayout.CENTER);

        divisionTabs.getAccessibleContext().setAccessibleName("Division tabs");
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Editing the division is handed to the core for the division currently held.
     */
    private void editDivisionBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editDivisionBtnActionPerformed
    {//GEN-HEADEREND:event_editDivisionBtnActionPerformed
        logger.finest("Edit division requested");

        core.editEntity(getEntity());
    }//GEN-LAST:event_editDivisionBtnActionPerformed

    /**
     * Deletes the division only after a Yes answer; No or closing the dialog falls into the else
     * branch and is logged as cancelled.
     */
    private void deleteDivisionBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteDivisionBtnActionPerformed
    {//GEN-HEADEREND:event_deleteDivisionBtnActionPerformed
        // Ask the user for confirmation first
        logger.finest("Delete division requested");

        int res = JOptionPane.showConfirmDialog(this, "Delete this division? (This cannot be undone)", "Delete division",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (res == JOptionPane.YES_OPTION) {
            try {
                // A DatabaseException is logged at SEVERE and shown to the user, and the panel
                // stays as it was.
                core.deleteEntity(getEntity());
            } catch (DatabaseException ex) {
                Logger.getLogger(DivisionPanel.class.getName()).log(Level.SEVERE, "Could not delete division as per user request", ex);
                JOptionPane.showMessageDialog(this, "Failed to delete the division:\n" + ex.getMessage(), "Failed to delete the division",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            logger.finest("Deletion cancelled");
        }

    }//GEN-LAST:event_deleteDivisionBtnActionPerformed

    /**
     * The core creates a new stage in this division.
     */
    private void addStageBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addStageBtnActionPerformed
    {//GEN-HEADEREND:event_addStageBtnActionPerformed
        logger.finest("Add stage requested");
        core.addStage(getEntity());
    }//GEN-LAST:event_addStageBtnActionPerformed

    /**
     * The core runs a bulk add of competitors into this division.
     */
    private void addCompetitorBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_addCompetitorBtnActionPerformed
    {//GEN-HEADEREND:event_addCompetitorBtnActionPerformed
        logger.finest("Add competitors requested");

        core.massAddCompetitors(getEntity());
    }//GEN-LAST:event_addCompetitorBtnActionPerformed

    /**
     * With more than one competitor selected they are edited together through the core's mass
     * edit, with exactly one the single-entity editor opens, and with none nothing happens.
     */
    private void editCompetitorBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editCompetitorBtnActionPerformed
    {//GEN-HEADEREND:event_editCompetitorBtnActionPerformed
        logger.finest("Edit competitors requested");

        final List<AbstractCompetitor> selected = cmpModel.getSelectedEntities(competitorsTable);

        if (selected.size() > 1) {
            // Edit all selected competitors at once
            // Convert to the correct type of list
            ArrayList<EntityReference> list = new ArrayList<>(selected.size());
            // The selection is copied into a list of EntityReference because a List of
            // AbstractCompetitor is not itself a List of EntityReference under Java generics.
            list.addAll(selected);
            // The callback brings this panel back into view once the mass edit finishes.
            core.massEditCompetitors(list, (e) -> {
                // Show us afterwards
                core.showPanel(this);
            });
        } else if (!selected.isEmpty()) {
            core.editEntity(selected.get(0));
        }
    }//GEN-LAST:event_editCompetitorBtnActionPerformed

    private void editStageBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_editStageBtnActionPerformed
    {//GEN-HEADEREND:event_editStageBtnActionPerformed
        // Open the selected stage for editing
        logger.finest("Edit stages requested");

        // Only the first selected stage is opened for editing, even when several are selected.
        final List<AbstractStage> selected = stgModel.getSelectedEntities(stagesTable);

        if (selected.size() >= 1) {
            core.editEntity(selected.get(0));
        }

    }//GEN-LAST:event_editStageBtnActionPerformed

    /**
     * Renumbers every stage of the division to 1..n in their sorted order; for example orders 2, 5
     * and 9 become 1, 2 and 3. All edits are prepared before any is committed, so an exception
     * while preparing changes nothing, while a commit failure stops the loop and leaves earlier
     * commits in place.
     */
    private void reorderStagesBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_reorderStagesBtnActionPerformed
    {//GEN-HEADEREND:event_reorderStagesBtnActionPerformed
        // Re-order from 1..number of stages
        try {
            logger.finest("Re-order stages requested");

            // Copying the division's stage list lets it be sorted here without touching the list
            // the division returned.
            final ArrayList<AbstractStage> origStages = new ArrayList<>(div.getStages());
            final ArrayList<AbstractMutableStage> stages = new ArrayList<>(origStages.size());

            // A null comparator sorts by the stages' natural ordering, so the stage elements must
            // be Comparable.
            origStages.sort(null);

            int i = 1;
            for (AbstractStage stg : origStages) {
                // update() yields an editable copy and setOrder returns it for chaining; nothing
                // is written until commit.
                stages.add(stg.update().setOrder(i));
                i++;
            }

            // Commit all edits
            for (AbstractMutableStage stg : stages) {
                // On the first failed commit the stage is named in an error dialog and the rest
                // are skipped.
                try {
                    stg.commit();
                } catch (DatabaseException ex) {
                    JOptionPane.showMessageDialog(this,
                            "Failed to update the order of " + stg.getOriginal().getLabel() + "\n" + ex.getMessage(),
                            "Failed to update the stage", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        } catch (DatabaseException ex) {
            // Exceptions thrown while reading the stages or preparing edits end up here and are
            // both logged and shown.
            Logger.getLogger(DivisionPanel.class.getName()).log(Level.SEVERE, "Re-ordering failed", ex);
            JOptionPane.showMessageDialog(this, "Failed to update the order of the stages:\n" + ex.getMessage(),
                    "Failed to update the stage ordering", JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_reorderStagesBtnActionPerformed

    /**
     * Deletes each selected stage in turn without asking; the first failure is reported and stops
     * the loop, leaving stages deleted before it removed.
     */
    private void deleteStageBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteStageBtnActionPerformed
    {//GEN-HEADEREND:event_deleteStageBtnActionPerformed
        logger.finest("Delete stages requested");

        final List<AbstractStage> selected = stgModel.getSelectedEntities(stagesTable);

        for (AbstractStage stg : selected) {
            try {
                stg.delete();
            } catch (DatabaseException ex) {
                JOptionPane.showMessageDialog(this,
                        "Failed to delete the stage " + stg.getLabel() + "\n" + ex.getMessage(),
                        "Failed to delete the stage", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }//GEN-LAST:event_deleteStageBtnActionPerformed

    /**
     * Navigates to the first selected stage; with no selection nothing happens.
     */
    private void gotoStageBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_gotoStageBtnActionPerformed
    {//GEN-HEADEREND:event_gotoStageBtnActionPerformed
        final List<AbstractStage> selected = stgModel.getSelectedEntities(stagesTable);

        if (!selected.isEmpty()) {
            core.showEntity(selected.get(0));
        }
    }//GEN-LAST:event_gotoStageBtnActionPerformed

    /**
     * Navigates to the first selected competitor; with no selection nothing happens.
     */
    private void gotoCompetitorBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_gotoCompetitorBtnActionPerformed
    {//GEN-HEADEREND:event_gotoCompetitorBtnActionPerformed
        final List<AbstractCompetitor> selected = cmpModel.getSelectedEntities(competitorsTable);

        if (!selected.isEmpty()) {
            core.showEntity(selected.get(0));
        }
    }//GEN-LAST:event_gotoCompetitorBtnActionPerformed

    /**
     * Shifts the order of each selected stage by direction, which is -1 or +1. Every new order is
     * checked before any commit, so if one stage would drop below 1 none of them move; for example
     * orders 1 and 3 moved up give 0 for the first and the method returns without changes.
     */
    private void moveStages(int direction)
    {
        logger.log(Level.FINEST, "Move stages requested: dir {0}", direction);
        List<AbstractStage> selected = stgModel.getSelectedEntities(stagesTable);

        try {
            final ArrayList<AbstractMutableStage> stages = new ArrayList<>();

            for (AbstractStage stg : selected) {
                int order = stg.getOrder();
                int next = order + direction;
                if (next < 1) {
                    // Nope, can't move past start
                    return;
                }
                // Each edit is only prepared here; the commit loop below writes them after all
                // bounds checks have passed.
                stages.add(stg.update().setOrder(next));
            }

            // Commit all edits
            for (AbstractMutableStage stg : stages) {
                try {
                    // A failed commit is reported and stops the loop, so stages committed before
                    // it keep their new order.
                    stg.commit();
                } catch (DatabaseException ex) {
                    JOptionPane.showMessageDialog(this,
                            "Failed to update the order of " + stg.getOriginal().getLabel() + "\n" + ex.getMessage(),
                            "Failed to update the stage", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        } finally {
            // Keep the changes selected
            ArrayList<EntityReference> list = new ArrayList<>(selected.size());
            list.addAll(selected);
            // Runs in finally so that on success, early return or failure the same stage entities
            // are re-selected by identity rather than by row position.
            stgModel.setSelectedEntities(stagesTable, list);
        }
    }

    private void moveUpBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_moveUpBtnActionPerformed
    {//GEN-HEADEREND:event_moveUpBtnActionPerformed
        // Lower order numbers come first, so moving up means decreasing the order.
        moveStages(-1);
    }//GEN-LAST:event_moveUpBtnActionPerformed

    private void moveDownBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_moveDownBtnActionPerformed
    {//GEN-HEADEREND:event_moveDownBtnActionPerformed
        // Moving down increases each selected stage's order by one.
        moveStages(1);
    }//GEN-LAST:event_moveDownBtnActionPerformed

    /**
     * Deletes each selected competitor in turn without asking; the first failure is reported and
     * stops the loop, leaving competitors deleted before it removed.
     */
    private void deleteCompetitorBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteCompetitorBtnActionPerformed
    {//GEN-HEADEREND:event_deleteCompetitorBtnActionPerformed
        logger.finest("Delete competitors requested");
        final List<AbstractCompetitor> selected = cmpModel.getSelectedEntities(competitorsTable);
        for (AbstractCompetitor cmp : selected) {
            try {
                cmp.delete();
            } catch (DatabaseException ex) {
                JOptionPane.showMessageDialog(this,
                        "Failed to delete the competitor " + cmp.getLabel() + "\n" + ex.getMessage(),
                        "Failed to delete the competitor", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }//GEN-LAST:event_deleteCompetitorBtnActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addCompetitorBtn;
    private javax.swing.JButton addStageBtn;
    private javax.swing.JPanel competitorsCommandsPane;
    private javax.swing.JScrollPane competitorsPane;
    private javax.swing.JPanel competitorsPanel;
    private javax.swing.JTable competitorsTable;
    private javax.swing.JButton deleteCompetitorBtn;
    private javax.swing.JButton deleteDivisionBtn;
    private javax.swing.JButton deleteStageBtn;
    private javax.swing.JPanel divisionButtonPanel;
    private javax.swing.JLabel divisionNameLabel;
    private javax.swing.JTabbedPane divisionTabs;
    private javax.swing.JPanel divisionTitlePane;
    private javax.swing.JButton editCompetitorBtn;
    private javax.swing.JButton editDivisionBtn;
    private javax.swing.JButton editStageBtn;
    private javax.swing.JLabel eventNameLabel;
    private javax.swing.JButton gotoCompetitorBtn;
    private javax.swing.JButton gotoStageBtn;
    private javax.swing.JButton moveDownBtn;
    private javax.swing.JButton moveUpBtn;
    private javax.swing.JButton reorderStagesBtn;
    private javax.swing.JPanel stagesCommandsPane;
    private javax.swing.JScrollPane stagesPane;
    private javax.swing.JPanel stagesPanel;
    private javax.swing.JTable stagesTable;
    // End of variables declaration//GEN-END:variables

    private AbstractDivision div;

    /**
     * Compared by identity in onDatabaseEvent to recognise events about divisions.
     */
    private final DivisionsTable divTbl;

    /**
     * Supplies rows and selection lookups for the competitors table and must be unsubscribed along
     * with the panel.
     */
    private final CompetitorsTableModel cmpModel;

    /**
     * Supplies rows and selection lookups for the stages table, including reselection after moves.
     */
    private final StagesTableModel stgModel;

    /**
     * Receives edit, add, show and delete requests for the division and its entities.
     */
    private final CheckpointReporter core;
}
