/*
 * Shows one location as a Swing panel: a header with its name, position and effective time-zone,
 * and a tab listing the sightings recorded there, with buttons to add, edit, identify and delete
 * them. The constructor builds the components and fills the header, but the panel follows changes
 * only after subscribe(), which registers it on the location and initialises the sightings model;
 * unsubscribe() undoes both. Database events refresh the header. The related-entity getters derive
 * competitor, checkpoint and stage from the selected sightings or, with no selection, from all
 * listed ones.
 */
package com.brivolor.checkpointreporter.ui.location;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.CompetitorIdentifier;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.LocationsTable;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.EntityView;
import com.brivolor.checkpointreporter.ui.MultiTabView;
import com.brivolor.checkpointreporter.ui.sighting.LocationSightingsTableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

public class LocationPanel extends javax.swing.JPanel implements DatabaseEventListener, MultiTabView, EntityNavigator, EntityView {
    private static final Logger logger = Logger.getLogger(LocationPanel.class.getCanonicalName());
    /**
     * Must match the title given to the sightings tab in initComponents(), because
     * setCurrentTabFromLabel() switches on this constant while getCurrentTabLabel() returns the
     * tab's actual title.
     */
    private static final String TAB_SIGHTINGS = "Sightings";
    
    
    /**
     * Not final because onDatabaseEvent() replaces it with the new row whenever the locations
     * table reports a change; it can become null if such an event carries no new row, and update()
     * and unsubscribe() both check for that.
     */
    private AbstractLocation loc;
    /**
     * Compared by identity against each event's table, to tell location changes apart from other
     * events reaching this listener.
     */
    private final LocationsTable locTbl;
    private final CheckpointReporter core;
    /**
     * Holds the sightings of this location and is the source for the related-entity getters and
     * for every sighting button.
     */
    private final LocationSightingsTableModel sgtModel;

    /**
     * Creates a location panel for a given location.
     * @param core Core of the reporter
     * @param loc Location that is being viewed.
     */
    public LocationPanel(CheckpointReporter core, AbstractLocation loc) {
        // Must run first: it creates the table and labels that the following lines and update()
        // use. The placeholder model it installs on the table is replaced just below.
        initComponents();
        this.core = core;
        Database db = loc.getDatabase();
        this.locTbl = db.getLocationsTable();
        this.sgtModel = new LocationSightingsTableModel(db.getSightingsTable(), loc);
        this.sightingsTable.setModel(this.sgtModel);
        // Assigned before update(), which reads it to fill the header labels.
        this.loc = loc;
        update();
    }

    @Override
    public AbstractEvent getRelatedEvent() {
        // Always taken from the viewed location, whatever sightings are selected.
        return getEntity().getEvent();
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        return null; //We do not have that direct relationship here
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        // Prefers the selected sightings and falls back to every listed sighting, returning null
        // only when the table has no rows. The result comes from the first sighting of that list,
        // not from the loc field.
        List<AbstractSighting> sgts = this.sgtModel.getSelectedEntities(this.sightingsTable);
        if (sgts.isEmpty()) sgts = this.sgtModel.getEntities();
        if (sgts.isEmpty()) return null;
        return sgts.get(0).getLocation();
    }

    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        List<AbstractSighting> sgts = this.sgtModel.getSelectedEntities(this.sightingsTable);
        if (sgts.isEmpty()) sgts = this.sgtModel.getEntities();
        // Returns the competitor of the first sighting in the list that has a competitor id;
        // sightings known only by number are skipped. For example, with rows A (no id) and B (id
        // set) and nothing selected, B's competitor is returned.
        for (AbstractSighting sgt : sgts) {
            if (sgt.getCompetitorId() != null) return sgt.getCompetitor();
        }
        return null;
    }

    @Override
    public AbstractStage getRelatedStage() {
        // Derived through the checkpoint, so it is null whenever no sighting in the considered
        // list carries a checkpoint id.
        AbstractCheckpoint cpt = this.getRelatedCheckpoint();
        if (cpt != null) return cpt.getStage();
        else return null;
    }

    @Override
    public AbstractCheckpoint getRelatedCheckpoint()  {
        List<AbstractSighting> sgts = this.sgtModel.getSelectedEntities(this.sightingsTable);
        if (sgts.isEmpty()) sgts = this.sgtModel.getEntities();
        // Same selection-then-all fallback as the competitor lookup, keyed on the checkpoint id
        // instead.
        for (AbstractSighting sgt : sgts) {
            if (sgt.getCheckpointId() != null) return sgt.getCheckpoint();
        }
        return null;
    }

    @Override
    public String getCurrentTabLabel() {
        // Returns the visible title, which for the single tab is the same string as TAB_SIGHTINGS.
        return this.locationTabs.getTitleAt(this.locationTabs.getSelectedIndex());
    }

    @Override
    public void setCurrentTabFromLabel(String label) {
        // Labels other than TAB_SIGHTINGS match no case and leave the selected tab unchanged.
        switch (label) {
            case TAB_SIGHTINGS: this.locationTabs.setSelectedComponent(this.sightingsPanel); break;
        }
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        // Listeners are attached to the tab pane itself, so they fire when the user switches tabs,
        // not when the location data changes.
        this.locationTabs.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        this.locationTabs.removeChangeListener(l);
    }

    @Override
    public ChangeListener[] getChangeListeners() {
        return this.locationTabs.getChangeListeners();
    }

    @Override
    public AbstractLocation getEntity() {
        return this.loc;
    }
    
    @Override
    public void subscribe() {
        // Registers for change events on this location before the sightings model is initialised;
        // call unsubscribe() when the panel is discarded to remove both.
        this.loc.addDatabaseListener(this);
        this.sgtModel.init();
    }

    @Override
    public void unsubscribe() {
        // Guarded because a database event may have set loc to null.
        if (this.loc != null) this.loc.removeDatabaseListener(this);
        this.sgtModel.unsubscribe();
    }
    
    @Override
    public void onDatabaseEvent(DatabaseEvent evt) {
        // Only events from the locations table replace loc; events from any other source still
        // refresh the header from the current loc.
        if (evt.getTable() == this.locTbl) this.loc = (AbstractLocation) evt.getNew();
        update();
    }
    
    private void update() {
        if (this.loc != null) {
            logger.finest("Updating location");
            // The component name carries the location label with a "Location: " prefix, while the
            // title label shows the name.
            this.setName("Location: " + this.loc.getLabel());
            this.locationNameLabel.setText(this.loc.getName());
            this.locationPositionLabel.setText(this.loc.getLocation());
            // Shows the identifier of the effective time-zone.
            this.locationTimezoneLabel.setText(this.loc.getEffectiveTZ().getId());
        }
    }
    

    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jEditorPane1 = new javax.swing.JEditorPane();
        jButton1 = new javax.swing.JButton();
        eventTitlePane = new javax.swing.JPanel();
        locationNameLabel = new javax.swing.JLabel();
        locationPositionLabel = new javax.swing.JLabel();
        locationTimezoneLabel = new javax.swing.JLabel();
        eventButtonPane = new javax.swing.JPanel();
        editLocationBtn = new javax.swing.JButton();
        deleteLocationBtn = new javax.swing.JButton();
        locationTabs = new javax.swing.JTabbedPane();
        sightingsPanel = new javax.swing.JPanel();
        sightingsPane = new javax.swing.JScrollPane();
        sightingsTable = new javax.swing.JTable();
        sightingsCmdPanel = new javax.swing.JPanel();
        addSightingsBtn = new javax.swing.JButton();
        editSightingsBtn = new javax.swing.JButton();
        identifyBtn = new javax.swing.JButton();
        deleteSightingsBtn = new javax.swing.JButton();

        jScrollPane1.setViewportView(jEditorPane1);

        jButton1.setText("jButton1");

        setLayout(new java.awt.BorderLayout());

        java.awt.GridBagLayout eventTitlePaneLayout = new java.awt.GridBagLayout();
        // Three columns share the width 45/45/10 and three rows share the height 50/25/25; the
        // name spans the first two columns of the top row, and position and time-zone sit side by
        // side beneath it.
        eventTitlePaneLayout.columnWeights = new double[] {0.45, 0.45, 0.1};
        eventTitlePaneLayout.rowWeights = new double[] {0.5, 0.25, 0.25};
        eventTitlePane.setLayout(eventTitlePaneLayout);

        // The title font is the default size plus eight points.
        locationNameLabel.setFont(locationNameLabel.getFont().deriveFont(locationNameLabel.getFont().getSize()+8f));
        locationNameLabel.setText("Location Name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        eventTitlePane.add(locationNameLabel, gridBagConstraints);
        locationNameLabel.getAccessibleContext().setAccessibleDescription("Name of the event");

        locationPositionLabel.setText("Location Position");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        eventTitlePane.add(locationPositionLabel, gridBagConstraints);
        locationPositionLabel.getAccessibleContext().setAccessibleDescription("Event location");

        locationTimezoneLabel.setText("Region/City");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        eventTitlePane.add(locationTimezoneLabel, gridBagConstraints);
        locationTimezoneLabel.getAccessibleContext().setAccessibleName("Timezone");

        editLocationBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/accessories-text-editor.png"))); // NOI18N
        editLocationBtn.setMnemonic('E');
        editLocationBtn.setToolTipText("");
        editLocationBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editLocationBtnActionPerformed(evt);
            }
        });
        eventButtonPane.add(editLocationBtn);

        deleteLocationBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/edit-delete.png"))); // NOI18N
        deleteLocationBtn.setToolTipText("");
        deleteLocationBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteLocationBtnActionPerformed(evt);
            }
        });
        eventButtonPane.add(deleteLocationBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        // The edit and delete buttons sit in the top row's second column, pinned to the top-right
        // corner of that cell.
        eventTitlePane.add(eventButtonPane, gridBagConstraints);

        add(eventTitlePane, java.awt.BorderLayout.NORTH);

        sightingsPanel.setLayout(new java.awt.BorderLayout());

        sightingsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Rows are 30 pixels tall with no vertical margin between them.
        sightingsTable.setRowHeight(30);
        sightingsTable.setRowMargin(0);
        sightingsPane.setViewportView(sightingsTable);

        sightingsPanel.add(sightingsPane, java.awt.BorderLayout.CENTER);

        addSightingsBtn.setMnemonic('A');
        addSightingsBtn.setText("Add…");
        addSightingsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addSightingsBtnActionPerformed(evt);
            }
        });
        sightingsCmdPanel.add(addSightingsBtn);

        editSightingsBtn.setMnemonic('T');
        editSightingsBtn.setText("Edit…");
        editSightingsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editSightingsBtnActionPerformed(evt);
            }
        });
        sightingsCmdPanel.add(editSightingsBtn);

        identifyBtn.setMnemonic('I');
        identifyBtn.setText("Identify");
        identifyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                identifyBtnActionPerformed(evt);
            }
        });
        sightingsCmdPanel.add(identifyBtn);

        deleteSightingsBtn.setMnemonic('L');
        deleteSightingsBtn.setText("Delete");
        deleteSightingsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteSightingsBtnActionPerformed(evt);
            }
        });
        sightingsCmdPanel.add(deleteSightingsBtn);

        sightingsPanel.add(sightingsCmdPanel, java.awt.BorderLayout.SOUTH);

        locationTabs.addTab("Sightings", sightingsPanel);

        add(locationTabs, java.awt.BorderLayout.CENTER);
        locationTabs.getAccessibleContext().setAccessibleName("");
    }// </editor-fold>//GEN-END:initComponents

    private void editLocationBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editLocationBtnActionPerformed
        logger.finest("Edit location requested");
        core.editEntity(getEntity());
    }//GEN-LAST:event_editLocationBtnActionPerformed

    private void deleteLocationBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteLocationBtnActionPerformed
        logger.finest("Delete location requested");
        int res = JOptionPane.showConfirmDialog(this, "Delete this location? (This cannot be undone)", "Delete location", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // OK_OPTION has the same value as YES_OPTION in Swing, so answering Yes proceeds; No or
        // closing the dialog only logs a cancellation.
        if (res == JOptionPane.OK_OPTION) {
            try {
                // A DatabaseException leaves the location in place and shows its message to the
                // user.
                core.deleteEntity(getEntity());
            } catch (DatabaseException ex) {
                Logger.getLogger(LocationPanel.class.getName()).log(Level.SEVERE, "Failed to delete location per user request", ex);
                JOptionPane.showMessageDialog(this, "Failed to delete the location:\n" + ex.getMessage(), "Failed to delete the location", JOptionPane.ERROR_MESSAGE);
            }
        } else logger.finest("Deletion cancelled");
    }//GEN-LAST:event_deleteLocationBtnActionPerformed

    private void addSightingsBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addSightingsBtnActionPerformed
        core.massAddSighting(getEntity());
    }//GEN-LAST:event_addSightingsBtnActionPerformed

    private void editSightingsBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editSightingsBtnActionPerformed
        // Reads the rows selected in the table; with nothing selected the button does nothing.
        List<AbstractSighting> selected = this.sgtModel.getSelectedEntities(this.sightingsTable);
        if (selected.size() > 1) {
            // Copied into a list typed as EntityReference, the element type handed to
            // massEditSightings.
            ArrayList<EntityReference> list = new ArrayList<>(selected.size());
            list.addAll(selected);
            // The callback brings this panel back into view once editing finishes, as in the
            // single-sighting branch below.
            core.massEditSightings(list, e -> { core.showPanel(this); });
        } else if (!selected.isEmpty()) {
            core.editEntity(selected.get(0), e -> { core.showPanel(this); });
        }
    }//GEN-LAST:event_editSightingsBtnActionPerformed

    private void deleteSightingsBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteSightingsBtnActionPerformed
        List<AbstractSighting> selected = this.sgtModel.getSelectedEntities(this.sightingsTable);
        // Deletes one sighting at a time; the first failure stops the loop, so sightings before it
        // stay deleted and those after it are kept.
        for (AbstractSighting sgt : selected) {
            try {
                sgt.delete();
            } catch (DatabaseException ex) {
                logger.log(Level.SEVERE, "Failed to delete sighting " + sgt.toString(), ex);
                JOptionPane.showMessageDialog(this, "Failed to delete the sighting: " + ex.getMessage() + "\nAborting delete here.", "Failed to delete the sighting", JOptionPane.ERROR_MESSAGE);
                break;
            }
        }
        // Reloads in every case, including after a partial failure, so the table shows what was
        // actually deleted.
        this.sgtModel.reload();
    }//GEN-LAST:event_deleteSightingsBtnActionPerformed

    private void identifyBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_identifyBtnActionPerformed
        // Resolver built for this location; resolve() maps a competitor number at a sighting's
        // time to a competitor.
        CompetitorIdentifier ident = CompetitorIdentifier.fromLocation(getEntity());
        // The row count is an upper bound on the number of candidates.
        ArrayList<AbstractSighting> unidentified = new ArrayList<>(this.sgtModel.getRowCount());
        for (AbstractSighting sgt : this.sgtModel.getEntities()) {
            // Only sightings with a recorded number but no linked competitor are candidates;
            // gathering them first means no commit happens while the model's list is being
            // iterated.
            if (sgt.getCompetitorId() == null && sgt.getCompetitorNumber() != null) unidentified.add(sgt);
        }
        for (AbstractSighting sgt : unidentified) {
            AbstractCompetitor cmp = ident.resolve(sgt.getActualDateTime(), sgt.getCompetitorNumber());
            // A null result means the number could not be resolved, and that sighting is left
            // unchanged.
            if (cmp != null) {
                try {
                    sgt.update().setCompetitor(cmp)
                            .commit();
                } catch (DatabaseException ex) {
                    // On failure the remaining candidates are not attempted, while sightings
                    // committed earlier keep their new competitor.
                    JOptionPane.showMessageDialog(this, "We failed to update the following sighting:\n" + sgt + "\n" + ex.getMessage(), "Failed to update the sighting", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
    }//GEN-LAST:event_identifyBtnActionPerformed

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addSightingsBtn;
    private javax.swing.JButton deleteLocationBtn;
    private javax.swing.JButton deleteSightingsBtn;
    private javax.swing.JButton editLocationBtn;
    private javax.swing.JButton editSightingsBtn;
    private javax.swing.JPanel eventButtonPane;
    private javax.swing.JPanel eventTitlePane;
    private javax.swing.JButton identifyBtn;
    private javax.swing.JButton jButton1;
    private javax.swing.JEditorPane jEditorPane1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel locationNameLabel;
    private javax.swing.JLabel locationPositionLabel;
    private javax.swing.JTabbedPane locationTabs;
    private javax.swing.JLabel locationTimezoneLabel;
    private javax.swing.JPanel sightingsCmdPanel;
    private javax.swing.JScrollPane sightingsPane;
    private javax.swing.JPanel sightingsPanel;
    private javax.swing.JTable sightingsTable;
    // End of variables declaration//GEN-END:variables
}
