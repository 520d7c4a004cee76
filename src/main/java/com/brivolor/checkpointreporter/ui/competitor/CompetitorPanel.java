/*
 * Shows one competitor as a title area with its label and event/division, plus a Sightings tab
 * that lists that competitor's sightings with add, edit and delete buttons. The constructor builds
 * the Swing components, swaps in a sightings model bound to the competitor's database and runs
 * update to fill the title. Calling subscribe registers the panel for database events and
 * initialises the sightings model, and unsubscribe undoes both. While subscribed, onDatabaseEvent
 * keeps the shown competitor current. Competitor edits and deletes and sighting additions and
 * edits go through the application core, while the related-entity getters derive checkpoint, stage
 * and location from the selected or listed sightings.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.EntityView;
import com.brivolor.checkpointreporter.ui.MultiTabView;
import com.brivolor.checkpointreporter.ui.sighting.CompetitorSightingsTableModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * JPanel for displaying information relating to a single competitor
 *
 */
public class CompetitorPanel extends JPanel implements DatabaseEventListener, EntityNavigator, EntityView, MultiTabView {

    private static final java.util.logging.Logger logger = java.util.logging.Logger
            .getLogger(CompetitorPanel.class.getCanonicalName());

    /**
     * Title of the only tab, and the one label that setCurrentTabFromLabel recognises.
     */
    public static final String TAB_SIGHTINGS = "Sightings";

    /**
     * Not final because onDatabaseEvent replaces it with the new value from a competitors-table
     * event.
     */
    private AbstractCompetitor cmp;
    /**
     * Kept only to be compared by reference with the table of each incoming event.
     */
    private final CompetitorsTable cmpTbl;
    /**
     * Lists the sightings of the competitor passed to the constructor; it is not rebuilt when cmp
     * is replaced.
     */
    private final CompetitorSightingsTableModel sgtModel;
    /**
     * Application core that performs entity edits and deletes, sighting additions and panel
     * display.
     */
    private final CheckpointReporter core;

    /**
     * Creates a new panel showing the given competitor
     *
     * @param core application core used for editing and navigation
     * @param cmp competitor to display
     */
    public CompetitorPanel(CheckpointReporter core, AbstractCompetitor cmp) {
        // initComponents must run first, because the following lines and update use sightingsTable
        // and the labels it creates.
        initComponents();
        this.core = core;
        Database db = cmp.getDatabase();
        cmpTbl = db.getCompetitorsTable();
        // The sightings model built here replaces the placeholder model that initComponents
        // installed on the table.
        sgtModel = new CompetitorSightingsTableModel(db.getSightingsTable(), cmp);
        sightingsTable.setModel(sgtModel);
        this.cmp = cmp;
        // Fills the title labels at once; the panel receives no database events until subscribe is
        // called.
        update();
    }

    @Override
    public AbstractCompetitor getEntity() {
        return cmp;
    }

    @Override
    public AbstractEvent getRelatedEvent() {
        // Uses the entity's event directly, whereas update reaches the event through the division.
        return getEntity().getEvent();
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        return getEntity().getDivision();
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        // Location and stage both come from the checkpoint chosen by getRelatedCheckpoint, so both
        // are null when no sighting considered has a checkpoint.
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        if (cpt != null) return cpt.getLocation();
        else return null;
    }

    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        return getEntity();
    }

    @Override
    public AbstractStage getRelatedStage() {
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        if (cpt != null) return cpt.getStage();
        else return null;
    }

    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        // Selected sightings take priority, and with no selection every listed sighting is
        // scanned. The first with a non-null checkpoint ID wins: with no selection and rows [A
        // without checkpoint, B at checkpoint X], the result is X. The method returns null when
        // the list is empty or no row has a checkpoint.
        List<AbstractSighting> sgts = sgtModel.getSelectedEntities(sightingsTable);
        if (sgts.isEmpty()) sgts = sgtModel.getEntities();
        for (AbstractSighting sgt : sgts) {
            if (sgt.getCheckpointId() != null) return sgt.getCheckpoint();
        }
        return null;
    }

    @Override
    public void subscribe() {
        // Registers with the competitor, then initialises the sightings model; pair each call with
        // one unsubscribe so the panel leaves the competitor's listeners.
        cmp.addDatabaseListener(this);
        sgtModel.init();
    }

    @Override
    public void unsubscribe() {
        // cmp may be null if an event carried no new value; the listener is removed from whichever
        // competitor is current.
        if (cmp != null) cmp.removeDatabaseListener(this);
        sgtModel.unsubscribe();
    }

    @Override
    public void onDatabaseEvent(DatabaseEvent evt) {
        // Only events from the competitors table, compared by reference, replace cmp with the
        // event's new value, but every event refreshes the title. If the new value is null, update
        // leaves the labels unchanged.
        if (evt.getTable() == cmpTbl) cmp = (AbstractCompetitor) evt.getNew();
        update();
    }

    @Override
    public String getCurrentTabLabel() {
        // Reads the title of the selected tab, which is TAB_SIGHTINGS while that single tab is
        // selected.
        return competitorTabs.getTitleAt(competitorTabs.getSelectedIndex());
    }

    @Override
    public void setCurrentTabFromLabel(String label) {
        // Labels other than TAB_SIGHTINGS leave the selection unchanged; label must not be null,
        // since a switch on a null String throws NullPointerException.
        switch (label) {
            case TAB_SIGHTINGS -> competitorTabs.setSelectedComponent(sightingsPanel);
            default -> {
            }
        }
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        // Listeners are attached to the tabbed pane, so they hear changes of the selected tab, not
        // changes to the competitor.
        competitorTabs.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        competitorTabs.removeChangeListener(l);
    }

    @Override
    public ChangeListener[] getChangeListeners() {
        return competitorTabs.getChangeListeners();
    }

    private void update() {
        // Does nothing while cmp is null, and needs a division, because the event is reached
        // through it. Example: label 42, event "Spring Rally" and division "Open" give the name
        // and title "Competitor: 42" and the subtitle "Spring Rally / Open".
        if (cmp != null) {
            logger.finest("Updating competitor");
            AbstractDivision div = cmp.getDivision();
            AbstractEvent evt = div.getEvent();
            String evtDivName = evt.getName() + " / " + div.getName();

            // This sets the Swing component name, which the title label then reuses through
            // getName.
            setName("Competitor: " + cmp.getLabel());
            competitorNumberLabel.setText(getName());
            eventDivisionLabel.setText(evtDivName);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        competitorTitlePane = new JPanel();
        competitorNumberLabel = new JLabel();
        eventDivisionLabel = new JLabel();
        competitorButtonPanel = new JPanel();
        editCompetitorBtn = new JButton();
        deleteCompetitorBtn = new JButton();
        competitorTabs = new JTabbedPane();
        sightingsPanel = new JPanel();
        sightingsPane = new JScrollPane();
        sightingsTable = new JTable();
        sightingsCommandPane = new JPanel();
        addSightingBtn = new JButton();
        editSightingBtn = new JButton();
        deleteSightingBtn = new JButton();

        setLayout(new BorderLayout());

        // The left column takes 95% of the spare width and the rows split 70/30. Both labels span
        // the two columns, and the button panel sits in the right column of the top row, anchored
        // top-right.
        GridBagLayout eventTitlePaneLayout = new GridBagLayout();
        eventTitlePaneLayout.columnWeights = new double[]{0.95, 0.05};
        eventTitlePaneLayout.rowWeights = new double[]{0.7, 0.3};
        competitorTitlePane.setLayout(eventTitlePaneLayout);

        // The title font is the default label font enlarged by 8 points.
        competitorNumberLabel.setFont(competitorNumberLabel.getFont().deriveFont(competitorNumberLabel.getFont().getSize()+8f));
        competitorNumberLabel.setText("Competitor Label");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        competitorTitlePane.add(competitorNumberLabel, gridBagConstraints);
        competitorNumberLabel.getAccessibleContext().setAccessibleDescription("Name of the stage");

        eventDivisionLabel.setFont(eventDivisionLabel.getFont());
        eventDivisionLabel.setText("Event / Division");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        competitorTitlePane.add(eventDivisionLabel, gridBagConstraints);

        editCompetitorBtn.setIcon(new ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/accessories-text-editor.png"))); // NOI18N
        editCompetitorBtn.setMnemonic('E');
        editCompetitorBtn.setToolTipText("");
        editCompetitorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editCompetitorBtnActionPerformed(evt);
            }
        });
        competitorButtonPanel.add(editCompetitorBtn);
        editCompetitorBtn.getAccessibleContext().setAccessibleDescription("Edit this division");

        deleteCompetitorBtn.setIcon(new ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/edit-delete.png"))); // NOI18N
        deleteCompetitorBtn.setMnemonic('D');
        deleteCompetitorBtn.setToolTipText("");
        deleteCompetitorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteCompetitorBtnActionPerformed(evt);
            }
        });
        competitorButtonPanel.add(deleteCompetitorBtn);
        deleteCompetitorBtn.getAccessibleContext().setAccessibleDescription("Delete this division");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        competitorTitlePane.add(competitorButtonPanel, gridBagConstraints);

        add(competitorTitlePane, BorderLayout.NORTH);
        competitorTitlePane.getAccessibleContext().setAccessibleName("Division name");

        sightingsPanel.setLayout(new BorderLayout());

        // Placeholder model with four empty rows; the constructor replaces it with the sightings
        // model, so these headers and types apply only until then.
        sightingsTable.setModel(new DefaultTableModel(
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
            // Both arrays are indexed by column and must keep one entry per header; every cell
            // here is read-only.
            Class[] types = new Class [] {
                Integer.class, Integer.class, String.class, String.class, String.class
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
        // Multiple-interval selection lets the sighting edit and delete actions work on several
        // rows at once.
        sightingsTable.setRowHeight(30);
        sightingsTable.setRowMargin(0);
        sightingsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sightingsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sightingsPane.setViewportView(sightingsTable);

        sightingsPanel.add(sightingsPane, BorderLayout.CENTER);

        addSightingBtn.setMnemonic('A');
        addSightingBtn.setText("Add…");
        addSightingBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSightingBtnActionPerformed(evt);
            }
        });
        sightingsCommandPane.add(addSightingBtn);

        editSightingBtn.setMnemonic('T');
        editSightingBtn.setText("Edit…");
        editSightingBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editSightingBtnActionPerformed(evt);
            }
        });
        sightingsCommandPane.add(editSightingBtn);

        deleteSightingBtn.setMnemonic('L');
        deleteSightingBtn.setText("Delete");
        deleteSightingBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteSightingBtnActionPerformed(evt);
            }
        });
        sightingsCommandPane.add(deleteSightingBtn);

        sightingsPanel.add(sightingsCommandPane, BorderLayout.SOUTH);

        // getCurrentTabLabel returns this title and setCurrentTabFromLabel matches against it.
        competitorTabs.addTab(TAB_SIGHTINGS, sightingsPanel);

        add(competitorTabs, BorderLayout.CENTER);
        competitorTabs.getAccessibleContext().setAccessibleName("Competitor tabs");
    }// </editor-fold>//GEN-END:initComponents

    private void editCompetitorBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editCompetitorBtnActionPerformed
        logger.finest("Edit competitor requested");
        // Hands editing of the competitor to the core; no callback is passed here, unlike the
        // sighting actions.
        core.editEntity(getEntity());
    }//GEN-LAST:event_editCompetitorBtnActionPerformed

    private void deleteCompetitorBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteCompetitorBtnActionPerformed
        logger.finest("Delete division requested");
        // Yes returns YES_OPTION, which has the same value as OK_OPTION, so only Yes proceeds; No
        // or closing the dialog cancels.
        int res = JOptionPane.showConfirmDialog(this, "Delete this competitor? (This cannot be undone)",
                "Delete competitor", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (res == JOptionPane.OK_OPTION) {
            try {
                // On failure the error is logged and shown in a dialog, and the panel stays as it
                // was.
                core.deleteEntity(getEntity());
            } catch (DatabaseException ex) {
                Logger.getLogger(CompetitorPanel.class.getName()).log(Level.SEVERE,
                        "Failed to delete competitor as per user request", ex);
                JOptionPane.showMessageDialog(this, "Failed to delete the competitor:\n" + ex.getMessage(),
                        "Failed to delete the competitor", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            logger.finest("Deletion cancelled");
        }
    }//GEN-LAST:event_deleteCompetitorBtnActionPerformed

    private void addSightingBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addSightingBtnActionPerformed
        logger.finest("Add sighting requested");
        // Passes a callback that shows this panel again through core.showPanel.
        core.addSighting(getEntity(), e -> core.showPanel(this));
    }//GEN-LAST:event_addSightingBtnActionPerformed

    private void editSightingBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editSightingBtnActionPerformed
        List<AbstractSighting> selected = sgtModel.getSelectedEntities(sightingsTable);
        // Several selected rows go to mass edit, one goes to a single edit, and an empty selection
        // does nothing; both paths pass the same showPanel callback.
        if (selected.size() > 1) {
            // Copied into an ArrayList of EntityReference, the element type handed to
            // massEditSightings.
            ArrayList<EntityReference> list = new ArrayList<>(selected.size());
            list.addAll(selected);
            core.massEditSightings(list, e -> core.showPanel(this));
        } else if (!selected.isEmpty()) {
            core.editEntity(selected.get(0), e -> core.showPanel(this));
        }
    }//GEN-LAST:event_editSightingBtnActionPerformed

    private void deleteSightingBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteSightingBtnActionPerformed
        List<AbstractSighting> selected = sgtModel.getSelectedEntities(sightingsTable);
        // Deletes in selection order, calling delete on each sighting with no confirmation. The
        // first failure is reported and ends the loop, and earlier deletions stay done: with three
        // rows selected and the second failing, the first is deleted and the third is never tried.
        for (AbstractSighting sgt : selected) {
            try {
                sgt.delete();
            } catch (DatabaseException ex) {
                logger.log(Level.SEVERE, "Failed to delete sighting " + sgt.toString(), ex);
                JOptionPane.showMessageDialog(this, "Failed to delete the sighting: " + ex.getMessage()
                        + "\nAborting delete here.", "Failed to delete the sighting", JOptionPane.ERROR_MESSAGE);
                break;
            }
        }
    }//GEN-LAST:event_deleteSightingBtnActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addSightingBtn;
    private JPanel competitorButtonPanel;
    private JLabel competitorNumberLabel;
    private JTabbedPane competitorTabs;
    private JPanel competitorTitlePane;
    private JButton deleteCompetitorBtn;
    private JButton deleteSightingBtn;
    private JButton editCompetitorBtn;
    private JButton editSightingBtn;
    private JLabel eventDivisionLabel;
    private JPanel sightingsCommandPane;
    private JScrollPane sightingsPane;
    private JPanel sightingsPanel;
    /**
     * Shows the rows of sgtModel; its selection is read by the related-checkpoint lookup and by
     * the sighting edit and delete actions.
     */
    private JTable sightingsTable;
    // End of variables declaration//GEN-END:variables

}
