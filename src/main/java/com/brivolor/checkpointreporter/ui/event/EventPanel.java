/*
 * Shows one event in a Swing panel: a header with its name, location and timezone, edit and delete
 * buttons for the event, and two tabs listing its divisions and locations, each with go to, add,
 * edit and delete commands. The constructor builds the widgets, binds a division model and a
 * location model to the event's database tables, and fills the header. subscribe must be called
 * afterwards to register the panel as a database listener and call init on both models, and
 * unsubscribe releases them again. Notifications from the event table replace the stored event,
 * and every notification refreshes the header. Table selections feed both the navigator getters
 * and the button handlers, while most actions are passed to the core app handle.
 */
package com.brivolor.checkpointreporter.ui.event;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.EventTable;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.EntityView;
import com.brivolor.checkpointreporter.ui.MultiTabView;
import com.brivolor.checkpointreporter.ui.division.DivisionTableModel;
import com.brivolor.checkpointreporter.ui.location.LocationTableModel;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The panel used to present information about an event
 *
 */
public class EventPanel extends javax.swing.JPanel implements DatabaseEventListener, EntityNavigator, EntityView, MultiTabView {
    /**
     * Messages in this class are logged at finest level, apart from a failed event delete, which
     * is logged at severe level under the same class name.
     */
    private static final Logger logger = Logger.getLogger(EventPanel.class.getCanonicalName());

    /* Tab label constants */
    /**
     * The divisions tab label
     */
    public static final String TAB_DIVISIONS = "Divisions";
    /**
     * The locations tab label
     */
    public static final String TAB_LOCATIONS = "Locations";

    /**
     * Not final because onDatabaseEvent replaces it with the new value whenever the event table
     * reports a change; update and unsubscribe check it for null, but the constructor dereferences
     * it directly.
     */
    private AbstractEvent evt;
    /**
     * Kept so onDatabaseEvent can tell, by identity, whether a notification comes from the event
     * table rather than from another table such as divisions or locations.
     */
    private final EventTable evtTbl;
    /**
     * Backs the divisions table and maps selected rows back to division entities, for both
     * getRelatedDivision and the division button handlers.
     */
    private final DivisionTableModel divModel;
    /**
     * Backs the locations table and maps selected rows back to location entities, for both
     * getRelatedLocation and the location button handlers.
     */
    private final LocationTableModel locModel;
    /**
     * Edit, add, show and event deletion go through this handle; division and location deletion
     * instead call delete on the entities directly.
     */
    private final CheckpointReporter core;

    /**
     * Creates new form EventPanel
     * @param core The core app handle
     * @param evt The event to load
     */
    public EventPanel(CheckpointReporter core, AbstractEvent evt) {
        // Must run first: the tables and tabs used below are created here and are null until it
        // returns.
        initComponents();
        this.core = core;

        // Instantiate table models
        Database db = evt.getDatabase();
        // The database comes from the event, so the event must not be null; a null event throws
        // NullPointerException here before any field is assigned.
        this.evtTbl = db.getEventTable();
        // Each model receives its source table and the event, and replaces the four-column
        // placeholder model that initComponents installed on the JTable.
        this.divModel = new DivisionTableModel(db.getDivisionsTable(), evt);
        this.divisionsTable.setModel(divModel);
        this.locModel = new LocationTableModel(db.getLocationsTable(), evt);
        this.locationsTable.setModel(locModel);

        // Tabs are found by component rather than by position, so Alt+D and Alt+L stay on the
        // right tabs if the tab order changes; if a tab were not in the pane, indexOfComponent
        // would give -1 and setMnemonicAt would throw.
        eventTabs.setMnemonicAt(eventTabs.indexOfComponent(divisionsTab), KeyEvent.VK_D);
        eventTabs.setMnemonicAt(eventTabs.indexOfComponent(locationsTab), KeyEvent.VK_L);

        // The event is stored only after the models are built; update then replaces the
        // placeholder label texts and the generic name set just below.
        this.evt = evt;
        // Fallback name; update overwrites it with "Event: " plus the event name whenever evt is
        // not null.
        this.setName("Event");
        update();
    }

    /**
     * Get the loaded event, or null if no event is loaded.
     *
     * @return The stored event or null if no event is loaded
     */
    @Override
    public AbstractEvent getEntity() {
        // Returns the current field, which may differ from the constructor argument once
        // onDatabaseEvent has replaced it.
        return evt;
    }

    /**
     * Get the related event if any.
     *
     * @return The related event, same as {@link #getEntity() getEntity}
     */
    @Override
    public AbstractEvent getRelatedEvent() {
        return getEntity();
    }

    /**
     * Get the related division if any.
     *
     * @return The selected division from this view, or null if no division is selected
     */
    @Override
    public AbstractDivision getRelatedDivision() {
        // Only the first entry of the selection list is reported, even when several rows are
        // selected; an empty selection gives null.
        List<AbstractDivision> divs = divModel.getSelectedEntities(divisionsTable);
        if (divs.isEmpty()) {
            return null;
        } else {
            return divs.get(0);
        }
    }

    /**
     * Get the related location if any.
     *
     * @return The selected location from this view, or null if no location is selected
     */
    @Override
    public AbstractLocation getRelatedLocation() {
        // Only the first entry of the selection list is reported, even when several rows are
        // selected; an empty selection gives null.
        List<AbstractLocation> locs = locModel.getSelectedEntities(locationsTable);
        if (locs.isEmpty()) {
            return null;
        } else {
            return locs.get(0);
        }
    }

    /**
     * Get the related competitor if any.
     *
     * @return Always null
     */
    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        // This view lists no competitors, stages or checkpoints, so those three getters give null
        // whatever is selected.
        return null;
    }

    /**
     * Get the related stage if any.
     *
     * @return Always null
     */
    @Override
    public AbstractStage getRelatedStage() {
        return null;
    }

    /**
     * Get the related checkpoint if any.
     *
     * @return Always null
     */
    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        return null;
    }

    /**
     * Subscribe to database events for the event and its divisions and locations.
     *
     * Do not call again until you have called {@link #unsubscribe() unsubscribe()}.
     */
    @Override
    public void subscribe() {
        logger.finest("Subscribing to database entities");
        // Registration and model init happen here rather than in the constructor, so constructing
        // a panel subscribes to nothing until this runs.
        evt.addDatabaseListener(this);
        divModel.init();
        locModel.init();
    }

    /**
     * Unsubscribe from database events for the event and its divisions and locations.
     */
    @Override
    public void unsubscribe() {
        logger.finest("Unsubscribing from database entities");
        // Guarded because evt is reassigned by onDatabaseEvent; the two models are unsubscribed
        // whether or not the event is still present.
        if (evt != null) {
            evt.removeDatabaseListener(this);
        }
        divModel.unsubscribe();
        locModel.unsubscribe();
    }

    /**
     * Handle database events.
     *
     * @param evt The event to handle
     */
    @Override
    public void onDatabaseEvent(DatabaseEvent evt) {
        // The parameter shadows the field, so this.evt is needed for the stored event. For an
        // event-table notification the stored event becomes the notification's new value;
        // notifications from other tables leave it unchanged but still reach update below.
        if (evt.getTable() == evtTbl) {
            this.evt = (AbstractEvent) evt.getNew();
        }
        update();
    }

    /**
     * Get the selected tab label
     *
     * @return The selected tab label.
     */
    @Override
    public String getCurrentTabLabel() {
        // The titles come from addTab in initComponents and match TAB_DIVISIONS and TAB_LOCATIONS,
        // so the returned label can be passed back to setCurrentTabFromLabel.
        return eventTabs.getTitleAt(eventTabs.getSelectedIndex());
    }

    /**
     * Set the current tab
     *
     * @param label The new label to set. If this tab does not exist in this view, this method does nothing
     */
    @Override
    public void setCurrentTabFromLabel(String label) {
        // Pairs with getCurrentTabLabel, so a label read from one EventPanel restores the same tab
        // on another. Labels other than the two constants match no case and change nothing, and a
        // null label throws NullPointerException because switch on a String dereferences it.
        switch (label) {
            case TAB_DIVISIONS:
                eventTabs.setSelectedComponent(divisionsTab);
                break;

            case TAB_LOCATIONS:
                eventTabs.setSelectedComponent(locationsTab);
                break;
        }
    }

    /**
     * Add a change listener that will be notified when the tab changes
     *
     * @param l The change listener to add
     */
    @Override
    public void addChangeListener(javax.swing.event.ChangeListener l) {
        // Listeners sit on the tabbed pane, so they fire when the selected tab changes, not when
        // the event data changes.
        eventTabs.addChangeListener(l);
    }

    /**
     * Remove a change listener that will be notified when the tab changes
     *
     * @param l The change listener to remove
     */
    @Override
    public void removeChangeListener(javax.swing.event.ChangeListener l) {
        eventTabs.removeChangeListener(l);
    }

    /**
     * Get a list of all registered change listeners
     *
     * @return The list of registered change listeners
     */
    @Override
    public javax.swing.event.ChangeListener[] getChangeListeners() {
        // The array comes from the tabbed pane, so it covers every change listener registered on
        // that pane, not only those added through this panel.
        return eventTabs.getChangeListeners();
    }

    /**
     * Update the panel.
     *
     * Refreshes the panel name and the title, location and timezone labels from the stored event.
     */
    private void update() {
        // Without an event the labels and name keep whatever they last showed.
        if (evt != null) {
            logger.finest("Updating event");
            // The panel name carries the event name; an event named "Spring Rally" gives "Event:
            // Spring Rally".
            this.setName("Event: " + evt.getName());
            eventTitleLabel.setText(evt.getName());
            eventLocationLabel.setText(evt.getLocation());
            // Shows the zone ID of the effective timezone, such as "Europe/London", rather than a
            // display name.
            eventTimezoneLabel.setText(evt.getEffectiveTZ().getId());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        eventTitlePane = new javax.swing.JPanel();
        eventTitleLabel = new javax.swing.JLabel();
        eventLocationLabel = new javax.swing.JLabel();
        eventTimezoneLabel = new javax.swing.JLabel();
        eventButtonPanel = new javax.swing.JPanel();
        editEventBtn = new javax.swing.JButton();
        deleteEventBtn = new javax.swing.JButton();
        eventTabs = new javax.swing.JTabbedPane();
        divisionsTab = new javax.swing.JPanel();
        divisionsPane = new javax.swing.JScrollPane();
        divisionsTable = new javax.swing.JTable();
        divisionsCommandsPanel = new javax.swing.JPanel();
        gotoDivisionBtn = new javax.swing.JButton();
        addDivisionBtn = new javax.swing.JButton();
        editDivisionBtn = new javax.swing.JButton();
        deleteDivisionBtn = new javax.swing.JButton();
        locationsTab = new javax.swing.JPanel();
        locationsPane = new javax.swing.JScrollPane();
        locationsTable = new javax.swing.JTable();
        locationsCommandPanel = new javax.swing.JPanel();
        gotoLocationBtn = new javax.swing.JButton();
        addLocationBtn = new javax.swing.JButton();
        editLocationBtn = new javax.swing.JButton();
        deleteLocationBtn = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        java.awt.GridBagLayout eventTitlePaneLayout = new java.awt.GridBagLayout();
        // Spare width goes 0.45 each to columns 0 and 1 and 0.05 each to columns 2 and 3; spare
        // height goes half to row 0 and a quarter each to rows 1 and 2. Components are placed only
        // in columns 0 and 1 and rows 0 and 1.
        eventTitlePaneLayout.columnWeights = new double[] {0.45, 0.45, 0.05, 0.05};
        eventTitlePaneLayout.rowWeights = new double[] {0.5, 0.25, 0.25};
        eventTitlePane.setLayout(eventTitlePaneLayout);

        // The title font is the label's default font enlarged by 8 points, so a 12 point default
        // becomes 20 points.
        eventTitleLabel.setFont(eventTitleLabel.getFont().deriveFont(eventTitleLabel.getFont().getSize()+8f));
        eventTitleLabel.setText("Event Title");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spanning two columns puts the title over both cells where location and timezone sit side
        // by side in row 1.
        gridBagConstraints.gridwidth = 2;
        eventTitlePane.add(eventTitleLabel, gridBagConstraints);
        eventTitleLabel.getAccessibleContext().setAccessibleDescription("Name of the event");

        eventLocationLabel.setText("Location");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        eventTitlePane.add(eventLocationLabel, gridBagConstraints);
        eventLocationLabel.getAccessibleContext().setAccessibleDescription("Event location");

        // Placeholder text, replaced by the timezone ID in update.
        eventTimezoneLabel.setText("Region/City");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        eventTitlePane.add(eventTimezoneLabel, gridBagConstraints);
        eventTimezoneLabel.getAccessibleContext().setAccessibleName("Timezone");

        editEventBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/accessories-text-editor.png"))); // NOI18N
        editEventBtn.setMnemonic('E');
        editEventBtn.setToolTipText("");
        editEventBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editEventBtnActionPerformed(evt);
            }
        });
        eventButtonPanel.add(editEventBtn);

        deleteEventBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/edit-delete.png"))); // NOI18N
        deleteEventBtn.setMnemonic('D');
        deleteEventBtn.setToolTipText("");
        deleteEventBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteEventBtnActionPerformed(evt);
            }
        });
        eventButtonPanel.add(deleteEventBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // The button panel shares row 0 with the title, and the NORTHEAST anchor pins it to the
        // top right corner of its cell.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        eventTitlePane.add(eventButtonPanel, gridBagConstraints);

        add(eventTitlePane, java.awt.BorderLayout.NORTH);

        divisionsTab.setLayout(new java.awt.BorderLayout());

        // Placeholder model; the constructor replaces it with the division model right after
        // initComponents returns.
        divisionsTable.setModel(new javax.swing.table.DefaultTableModel(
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
        // Rows are 30 pixels high with no vertical margin between cells.
        divisionsTable.setRowHeight(30);
        divisionsTable.setRowMargin(0);
        divisionsPane.setViewportView(divisionsTable);

        divisionsTab.add(divisionsPane, java.awt.BorderLayout.CENTER);

        gotoDivisionBtn.setMnemonic('G');
        gotoDivisionBtn.setText("Go To…");
        gotoDivisionBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gotoDivisionBtnActionPerformed(evt);
            }
        });
        divisionsCommandsPanel.add(gotoDivisionBtn);

        addDivisionBtn.setMnemonic('A');
        addDivisionBtn.setText("Add…");
        addDivisionBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addDivisionBtnActionPerformed(evt);
            }
        });
        divisionsCommandsPanel.add(addDivisionBtn);

        editDivisionBtn.setMnemonic('T');
        editDivisionBtn.setText("Edit…");
        editDivisionBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editDivisionBtnActionPerformed(evt);
            }
        });
        divisionsCommandsPanel.add(editDivisionBtn);

        deleteDivisionBtn.setMnemonic('L');
        deleteDivisionBtn.setText("Delete");
        deleteDivisionBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteDivisionBtnActionPerformed(evt);
            }
        });
        divisionsCommandsPanel.add(deleteDivisionBtn);

        divisionsTab.add(divisionsCommandsPanel, java.awt.BorderLayout.PAGE_END);

        // This title must equal TAB_DIVISIONS, since getCurrentTabLabel returns it and
        // setCurrentTabFromLabel matches on the constant.
        eventTabs.addTab("Divisions", divisionsTab);

        locationsTab.setLayout(new java.awt.BorderLayout());

        locationsTable.setModel(new javax.swing.table.DefaultTableModel(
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
        locationsTable.setRowHeight(30);
        locationsTable.setRowMargin(0);
        locationsPane.setViewportView(locationsTable);

        locationsTab.add(locationsPane, java.awt.BorderLayout.CENTER);

        gotoLocationBtn.setMnemonic('G');
        gotoLocationBtn.setText("Go To…");
        gotoLocationBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gotoLocationBtnActionPerformed(evt);
            }
        });
        locationsCommandPanel.add(gotoLocationBtn);

        addLocationBtn.setMnemonic('A');
        addLocationBtn.setText("Add…");
        addLocationBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addLocationBtnActionPerformed(evt);
            }
        });
        locationsCommandPanel.add(addLocationBtn);

        editLocationBtn.setMnemonic('T');
        editLocationBtn.setText("Edit…");
        editLocationBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editLocationBtnActionPerformed(evt);
            }
        });
        locationsCommandPanel.add(editLocationBtn);

        deleteLocationBtn.setMnemonic('L');
        deleteLocationBtn.setText("Delete");
        deleteLocationBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteLocationBtnActionPerformed(evt);
            }
        });
        locationsCommandPanel.add(deleteLocationBtn);

        locationsTab.add(locationsCommandPanel, java.awt.BorderLayout.SOUTH);

        // This title must equal TAB_LOCATIONS, since getCurrentTabLabel returns it and
        // setCurrentTabFromLabel matches on the constant.
        eventTabs.addTab("Locations", locationsTab);

        add(eventTabs, java.awt.BorderLayout.CENTER);
        eventTabs.getAccessibleContext().setAccessibleName("Commands");
    }// </editor-fold>//GEN-END:initComponents

    private void editEventBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editEventBtnActionPerformed
        logger.finest("Edit event requested");
        // Passes the current stored event, which may have been replaced by a database notification
        // since construction.
        core.editEntity(getEntity());
    }//GEN-LAST:event_editEventBtnActionPerformed

    private void addDivisionBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addDivisionBtnActionPerformed
        logger.finest("Add division requested");
        core.addDivision(getEntity());
    }//GEN-LAST:event_addDivisionBtnActionPerformed

    private void addLocationBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addLocationBtnActionPerformed
        logger.finest("Add location requested");
        core.addLocation(getEntity());
    }//GEN-LAST:event_addLocationBtnActionPerformed

    private void deleteEventBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteEventBtnActionPerformed
        logger.finest("Delete event requested");
        // Any answer except Yes, including closing the dialog, leaves the event untouched.
        int res = JOptionPane.showConfirmDialog(this, "Delete this event? (This cannot be undone)", "Delete event", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (res == JOptionPane.YES_OPTION) {
            try {
                // On failure the error is logged and shown to the user, and the panel stays as it
                // was.
                core.deleteEntity(getEntity());
            } catch (DatabaseException ex) {
                Logger.getLogger(EventPanel.class.getName()).log(Level.SEVERE, "Unable to delete event as per user request", ex);
                JOptionPane.showMessageDialog(this, "Failed to delete the event:\n" + ex.getMessage(), "Failed to delete the event", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            logger.finest("Deletion cancelled");
        }
    }//GEN-LAST:event_deleteEventBtnActionPerformed

    private void gotoDivisionBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gotoDivisionBtnActionPerformed
        // Go To acts on the first selected division only; with nothing selected the button does
        // nothing.
        List<AbstractDivision> selected = divModel.getSelectedEntities(divisionsTable);
        if (!selected.isEmpty()) {
            core.showEntity(selected.get(0));
        }
    }//GEN-LAST:event_gotoDivisionBtnActionPerformed

    private void gotoLocationBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gotoLocationBtnActionPerformed
        // Go To acts on the first selected location only; with nothing selected the button does
        // nothing.
        List<AbstractLocation> selected = locModel.getSelectedEntities(locationsTable);
        if (!selected.isEmpty()) {
            core.showEntity(selected.get(0));
        }
    }//GEN-LAST:event_gotoLocationBtnActionPerformed

    private void editDivisionBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editDivisionBtnActionPerformed
        // Edit acts on the first selected division only; with nothing selected the button does
        // nothing.
        List<AbstractDivision> selected = divModel.getSelectedEntities(divisionsTable);
        if (!selected.isEmpty()) {
            core.editEntity(selected.get(0));
        }
    }//GEN-LAST:event_editDivisionBtnActionPerformed

    private void editLocationBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editLocationBtnActionPerformed
        // Edit acts on the first selected location only; with nothing selected the button does
        // nothing.
        List<AbstractLocation> selected = locModel.getSelectedEntities(locationsTable);
        if (!selected.isEmpty()) {
            core.editEntity(selected.get(0));
        }
    }//GEN-LAST:event_editLocationBtnActionPerformed

    private void deleteDivisionBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteDivisionBtnActionPerformed
        // Every selected division is deleted in turn with no confirmation, stopping at the first
        // failure. With three selected and the second failing, the first stays deleted, the error
        // names the second, and the third is never attempted.
        List<AbstractDivision> selected = divModel.getSelectedEntities(divisionsTable);
        for (AbstractDivision div : selected) {
            try {
                div.delete();
            } catch (DatabaseException ex) {
                JOptionPane.showMessageDialog(this, "Failed to delete the division: " + div.getLabel() + "\n" + ex.getMessage() + "\nAborting delete here.", "Failed to delete the division", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }//GEN-LAST:event_deleteDivisionBtnActionPerformed

    private void deleteLocationBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteLocationBtnActionPerformed
        // Every selected location is deleted in turn with no confirmation, stopping at the first
        // failure. With three selected and the second failing, the first stays deleted, the error
        // names the second, and the third is never attempted.
        List<AbstractLocation> selected = locModel.getSelectedEntities(locationsTable);
        for (AbstractLocation loc : selected) {
            try {
                loc.delete();
            } catch (DatabaseException ex) {
                JOptionPane.showMessageDialog(this, "Failed to delete the location: " + loc.getLabel() + "\n" + ex.getMessage() + "\nAborting delete here.", "Failed to delete the location", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }//GEN-LAST:event_deleteLocationBtnActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addDivisionBtn;
    private javax.swing.JButton addLocationBtn;
    private javax.swing.JButton deleteDivisionBtn;
    private javax.swing.JButton deleteEventBtn;
    private javax.swing.JButton deleteLocationBtn;
    private javax.swing.JPanel divisionsCommandsPanel;
    private javax.swing.JScrollPane divisionsPane;
    private javax.swing.JPanel divisionsTab;
    private javax.swing.JTable divisionsTable;
    private javax.swing.JButton editDivisionBtn;
    private javax.swing.JButton editEventBtn;
    private javax.swing.JButton editLocationBtn;
    private javax.swing.JPanel eventButtonPanel;
    private javax.swing.JLabel eventLocationLabel;
    private javax.swing.JTabbedPane eventTabs;
    private javax.swing.JLabel eventTimezoneLabel;
    private javax.swing.JLabel eventTitleLabel;
    private javax.swing.JPanel eventTitlePane;
    private javax.swing.JButton gotoDivisionBtn;
    private javax.swing.JButton gotoLocationBtn;
    private javax.swing.JPanel locationsCommandPanel;
    private javax.swing.JScrollPane locationsPane;
    private javax.swing.JPanel locationsTab;
    private javax.swing.JTable locationsTable;
    // End of variables declaration//GEN-END:variables
}
