/*
 * Shows one form that edits the division and status of several competitors at once, next to a
 * table that lists the chosen competitors. The constructor loads the competitors and makes a
 * mutable counterpart of each. It preselects the first competitor's event, division and status,
 * and ticks each change box only when every competitor shares that value. Changing the event
 * rebuilds the division combo model for that event, keeping its database subscription. OK applies
 * the ticked sections to every counterpart, commits them and fires "submit"; Cancel records the
 * originals and fires "cancel".
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.MultiEntityEditor;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.DatabaseSubscriber;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractMutableCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;
import com.brivolor.checkpointreporter.ui.division.DivisionComboBoxModel;
import com.brivolor.checkpointreporter.ui.event.EventComboBoxModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Multi competitor edit view
 */
public class MultiCompetitorEditPanel extends JPanel implements DefaultButtonView, DatabaseSubscriber, MultiEntityEditor<AbstractCompetitor> {
    
    /**
     * Action command sent to listeners after every competitor has been committed; getNewEntities
     * then holds the committed results.
     */
    public static final String CMD_SUBMIT = "submit"; // NOI18N
    /**
     * Action command sent when the user cancels; getNewEntities then holds the unchanged
     * originals.
     */
    public static final String CMD_CANCEL = "cancel"; // NOI18N
    
    /**
     * Result list read through getNewEntities: filled by the OK handler with committed competitors
     * or by the Cancel handler with the originals.
     */
    private final ArrayList<AbstractCompetitor> newEntities;
    /**
     * Mutable counterparts, one per competitor loaded in the constructor and in the same order;
     * the OK handler edits and commits these.
     */
    private final ArrayList<AbstractMutableCompetitor> cmps;
    /**
     * Receivers of the CMD_SUBMIT and CMD_CANCEL notifications.
     */
    private final ActionListenerList listeners;
    
    // Core document
    private final CheckpointReporter core;
    
    // Competitors table
    private final SubsetCompetitorsTableModel cmpModel;
    
    // Events list
    private final EventComboBoxModel evtModel;
    
    // Divisions list
    private DivisionComboBoxModel divModel;
    // Variables declaration - do not modify
    private JPanel buttonPanel;
    /**
     * Generated widgets; the placeholder models set on the combos and table in initComponents are
     * replaced in the constructor.
     */
    private JButton cancelBtn;
    private JCheckBox changeDivisionCheck;
    private JPanel changeDivisionPanel;
    private JCheckBox changeStatusCheck;
    private JPanel changeStatusPanel;
    private JScrollPane competitorsPane;
    private JTable competitorsTable;
    private JLabel divLabel;
    private JComboBox<String> divList;
    private JLabel eventLabel;
    private JComboBox<String> eventList;
    private JPanel formPanel;
    private JButton okBtk;
    private JLabel statusLabel;
    private CompetitorStatusEditPanel statusPanel;
    private JSplitPane statusTableSplit;
    // End of variables declaration//GEN-END:variables

    /**
     * Creates new form MultiCompetitorEditPanel
     */
    public MultiCompetitorEditPanel(CheckpointReporter core, Collection<EntityReference> ids) {
        initComponents();
        setName("Edit Competitors");
        
        // Save vars
        this.core = core;
        this.listeners = new ActionListenerList();
        this.newEntities = new ArrayList<>();
        this.cmps = new ArrayList<>();
        
        // Create competitor table
        this.cmpModel = new SubsetCompetitorsTableModel(core.getDatabase().getCompetitorsTable(), ids);
        cmpModel.reload(); // Load preemptively
        competitorsTable.setModel(cmpModel);        
        // This local list shadows the field of the same name, so the loop below reads competitors
        // from here and writes counterparts through this.cmps.
        List<AbstractCompetitor> cmps = cmpModel.getEntities();
        
        // Initialize competitors and compare their status and division
        AbstractCompetitor first = null;
        // Both flags start true and can only turn false, so they report whether all competitors
        // agree with the first one.
        boolean sameStatus = true;
        boolean sameDivision = true;        
        // With statuses A, A, B the third competitor clears sameStatus, while sameDivision stays
        // true if all three share a division id.
        for (AbstractCompetitor cmp: cmps) {
            // The first competitor is the reference for comparisons and supplies the initial
            // values shown in the form.
            if (first == null) {
                // Select first
                first = cmp;
            } else {
                // Compare fields
                if (sameStatus && 
                    (!Objects.equals(first.getStatus(), cmp.getStatus()) ||  
                     !Objects.equals(first.getStatusReason(), cmp.getStatusReason()))) {
                    // A status counts as different when either the status or its reason differs;
                    // Objects.equals treats two nulls as equal.
                    sameStatus = false;
                }
                // The division comparison calls equals on the first competitor's division id
                // directly, so this check is not null-tolerant like the status check.
                if (sameDivision && !first.getDivisionId().equals(cmp.getDivisionId())) {
                    sameDivision = false;
                }                
            }
            // Add mutable counterpart
            this.cmps.add(cmp.update());
        }
        
        // Fill out event list
        this.evtModel = new EventComboBoxModel(core.getDatabase().getEventTable());
        // The event model must be loaded before setEvent, since selection happens among the
        // entities it has loaded.
        evtModel.reload();
        eventList.setModel(evtModel);
                
        // Initialize event
        setEvent(first.getEvent());
        
        // Initialize division
        setDivision(first.getDivision());
        // Ticked only when all competitors share a division, so by default an OK does not move
        // competitors out of differing divisions.
        changeDivisionCheck.setSelected(sameDivision);
        
        // Initialize status
        statusPanel.setStatus(first.getStatus());
        statusPanel.setReason(first.getStatusReason());        
        // Same rule for status: with mixed statuses the box starts unticked and each competitor
        // keeps its own status unless the user ticks it.
        changeStatusCheck.setSelected(sameStatus);
        
        // Syncs the enabled state of the sections with the check boxes just set, since setSelected
        // does not fire their action listeners.
        updateDivisionEnabled();
        updateStatusEnabled();
    }    
    
    @Override
    public Collection<AbstractCompetitor> getNewEntities() {
        // Empty until OK or Cancel fills it.
        return newEntities;
    }        
    
    @Override
    public JButton getDefaultButton() {
        // OK is the default button; Cancel is marked not default-capable in initComponents.
        return okBtk;
    }        

    //
    // Multi entity edit handling
    //
        
    @Override
    public void addActionListener(ActionListener l) {
        // Listeners receive this panel as the source with either CMD_SUBMIT or CMD_CANCEL.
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
    
    //
    // Database subscription
    //
    
    @Override
    public void subscribe() {        
        // divModel is replaced whenever the event changes; updateDivisionList carries the
        // subscription state over, so these calls always reach the current division model.
        evtModel.subscribe();
        divModel.subscribe();
        cmpModel.subscribe();
    }

    @Override
    public void unsubscribe() {        
        // Unsubscribes in the reverse order of subscribe.
        cmpModel.unsubscribe();
        divModel.unsubscribe();
        evtModel.unsubscribe();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: a vertical split with the change form on top and the competitor table
        // below, and OK and Cancel along the bottom.
        statusTableSplit = new JSplitPane();
        formPanel = new JPanel();
        changeStatusPanel = new JPanel();
        statusLabel = new JLabel();
        statusPanel = new CompetitorStatusEditPanel();
        changeStatusCheck = new JCheckBox();
        changeDivisionPanel = new JPanel();
        eventLabel = new JLabel();
        eventList = new JComboBox<>();
        divLabel = new JLabel();
        divList = new JComboBox<>();
        changeDivisionCheck = new JCheckBox();
        competitorsPane = new JScrollPane();
        competitorsTable = new JTable();
        buttonPanel = new JPanel();
        cancelBtn = new JButton();
        okBtk = new JButton();

        // Disabling the outer panel does not disable its children in Swing, so the form stays
        // usable.
        this.setEnabled(false);
        this.setLayout(new BorderLayout());

        statusTableSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);

        GridBagLayout formPanelLayout = new GridBagLayout();
        // Column 0 holds the numbered check boxes and column 1 the section panels; division is row
        // 0 and status is row 1.
        formPanelLayout.columnWeights = new double[] {0.05, 0.95};
        formPanelLayout.rowWeights = new double[] {0.3, 0.7};
        formPanel.setLayout(formPanelLayout);

        changeStatusPanel.setBorder(BorderFactory.createTitledBorder("Status"));
        GridBagLayout changeStatusPanelLayout = new GridBagLayout();
        changeStatusPanelLayout.columnWeights = new double[] {0.1, 0.9};
        changeStatusPanelLayout.rowWeights = new double[] {1.0};
        changeStatusPanel.setLayout(changeStatusPanelLayout);

        statusLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        statusLabel.setLabelFor(statusPanel);
        statusLabel.setText("Status:"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        changeStatusPanel.add(statusLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        changeStatusPanel.add(statusPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        formPanel.add(changeStatusPanel, gridBagConstraints);

        changeStatusCheck.setMnemonic('2');
        changeStatusCheck.setText("2."); // NOI18N
        changeStatusCheck.setToolTipText("Tick to change the status"); // NOI18N
        // Toggling this box only changes which status fields are enabled; nothing is applied until
        // OK.
        changeStatusCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeStatusCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        formPanel.add(changeStatusCheck, gridBagConstraints);

        changeDivisionPanel.setBorder(BorderFactory.createTitledBorder("Division"));
        GridBagLayout changeDivisionPanelLayout = new GridBagLayout();
        changeDivisionPanelLayout.columnWeights = new double[] {0.1, 0.9};
        changeDivisionPanelLayout.rowWeights = new double[] {0.5, 0.5};
        changeDivisionPanel.setLayout(changeDivisionPanelLayout);

        eventLabel.setDisplayedMnemonic('E');
        eventLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        eventLabel.setLabelFor(eventList);
        eventLabel.setText("Event:"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        changeDivisionPanel.add(eventLabel, gridBagConstraints);

        // Placeholder items only; the constructor installs the event model.
        eventList.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        eventList.setToolTipText("Parent event for the division");
        // Selecting another event rebuilds the division list so only divisions of that event are
        // offered.
        eventList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                eventListActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        changeDivisionPanel.add(eventList, gridBagConstraints);

        divLabel.setDisplayedMnemonic('D');
        divLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        divLabel.setLabelFor(divList);
        divLabel.setText("Division:"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        changeDivisionPanel.add(divLabel, gridBagConstraints);

        // Placeholder items only; updateDivisionList installs a division model for the selected
        // event.
        divList.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        divList.setToolTipText("Competitor division"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        changeDivisionPanel.add(divList, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        formPanel.add(changeDivisionPanel, gridBagConstraints);

        changeDivisionCheck.setMnemonic('1');
        changeDivisionCheck.setText("1."); // NOI18N
        changeDivisionCheck.setToolTipText("Tick to change the division"); // NOI18N
        changeDivisionCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeDivisionCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        formPanel.add(changeDivisionCheck, gridBagConstraints);

        // In a vertical split the left component is shown at the top and the right one at the
        // bottom.
        statusTableSplit.setLeftComponent(formPanel);

        competitorsTable.setModel(new DefaultTableModel(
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
        competitorsTable.setRowHeight(30);
        competitorsTable.setRowMargin(0);
        competitorsPane.setViewportView(competitorsTable);

        statusTableSplit.setRightComponent(competitorsPane);

        add(statusTableSplit, BorderLayout.CENTER);

        buttonPanel.setToolTipText("");

        cancelBtn.setText("Cancel"); // NOI18N
        // Not default-capable so pressing Enter in the form triggers OK, not Cancel.
        cancelBtn.setDefaultCapable(false);
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelBtn);

        okBtk.setText("OK"); // NOI18N
        okBtk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okBtkActionPerformed(evt);
            }
        });
        buttonPanel.add(okBtk);

        add(buttonPanel, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Works in two passes: first the form is checked and applied to every counterpart, and only if
     * all pass is anything committed, so a missing division stops the action before any database
     * write.
     */
    private void okBtkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okBtkActionPerformed
        // Apply to all competitors
        for (AbstractMutableCompetitor cmp: cmps) {
            // The first failure shows a dialog and returns without notifying listeners, leaving
            // the form open for correction; counterparts before the failing one already carry the
            // applied values.
            try {
                // Check and apply created fields
                checkAndApplyForm(cmp);
            } catch (VerifyError ex) {
                // Notify about error
                JOptionPane.showMessageDialog(this, 
                        "Failed to update competitor " + cmp.getOriginal().getLabel() + "\n" + ex.toString(), "Failed to apply changes", JOptionPane.ERROR_MESSAGE);

                // Revert back to editor
                return;                
            }
        }        
        // Add to new entities, dropping those of an earlier failed attempt
        newEntities.clear();
        // Commits one competitor at a time; if one fails, those before it are already committed
        // and recorded, and the next OK clears the list and commits again.
        for (AbstractMutableCompetitor cmp: cmps) {
            try {
                newEntities.add(cmp.commit());
            } catch (DatabaseException ex) {
                // The failure is both logged and shown to the user, and listeners are not
                // notified.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to commit changes", ex);
                
                // Notify about error
                JOptionPane.showMessageDialog(this, 
                        "Failed to update competitor " + cmp.getOriginal().getLabel() + "\n" + ex.toString(), "Failed to apply changes", JOptionPane.ERROR_MESSAGE);
                
                // Revert back to editor
                return;
            }
        }
        // Notify
        listeners.actionPerformed(this, CMD_SUBMIT);
    }//GEN-LAST:event_okBtkActionPerformed

    /**
     * Records the originals, not the edited counterparts, so callers see each competitor as it was
     * loaded.
     */
    private void cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        // Add to new entities
        for (AbstractMutableCompetitor cmp: cmps) {
            newEntities.add(cmp.getOriginal());
        }
        // Notify
        listeners.actionPerformed(this, CMD_CANCEL);
    }//GEN-LAST:event_cancelBtnActionPerformed

    private void eventListActionPerformed(ActionEvent evt) {//GEN-FIRST:event_eventListActionPerformed
        // Update division list to reflect changed selection in event
        updateDivisionList();
    }//GEN-LAST:event_eventListActionPerformed

    private void changeDivisionCheckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_changeDivisionCheckActionPerformed
        // Update enabled status
        updateDivisionEnabled();
    }//GEN-LAST:event_changeDivisionCheckActionPerformed

    private void changeStatusCheckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_changeStatusCheckActionPerformed
        // Update enabled status
        updateStatusEnabled();
    }//GEN-LAST:event_changeStatusCheckActionPerformed

    /**
     * Check the status of the form and apply it to competitor.
     * 
     * @param cmp competitor
     * @throws VerifyError if status is incorrect
     */
    private void checkAndApplyForm(AbstractMutableCompetitor cmp) throws VerifyError {
        // Division is applied only when its box is ticked; an unticked section leaves that field
        // of each competitor as it was.
        if (changeDivisionCheck.isSelected()) {
            // Get division
            AbstractDivision div = getDivision();
            if (div == null) {
                // Raised as VerifyError, which the OK handler catches to show the message and stay
                // in the editor.
                throw new VerifyError("A division must be selected");
            }
            // Set new division
            cmp.setDivision(div);
        }
        if (changeStatusCheck.isSelected()) {
            // Status and reason are copied from the status panel into the competitor.
            statusPanel.applyTo(cmp);
        }
    }
    
    /**
     * @return selected or null for no event
     */
    private AbstractEvent getEvent() {
        // Returns null when nothing is selected in the event combo.
        return evtModel.getSelectedEntity(eventList);
    }    
    
    /**
     * Selects event.
     * @param evt selected event or null if no select
     */
    private void setEvent(final AbstractEvent evt) {
        evtModel.setSelectedEntity(evt, eventList);
    }

    /**
     * @return selected or null for no division
     */
    private AbstractDivision getDivision() {
        // divModel stays null until a division model has been built by updateDivisionList; until
        // then no division is reported.
        if (divModel != null) {
            return divModel.getSelectedEntity(divList);
        }
        return null;
    }
    
    /**
     * Select division, re-selecting the current event when it is not
     * the division's parent.
     * 
     * @param div selected division or null if not select
     */
    private void setDivision(final AbstractDivision div) {
        // Get selected parent event
        final AbstractEvent evt = getEvent();
        // When there is no event, no division, or the division belongs to another event, the
        // current event is selected again before the division is set.
        if (evt == null || div == null || !evt.getId().equals(div.getEventId())) {
            // Re-select the current event
            setEvent(evt);            
        }        
        // Set division
        divModel.setSelectedEntity(div, divList);
    }
    
    /**
     * Update division list reflecting changed event
     */
    private void updateDivisionList() {
        updateDivisionList(getEvent());
    }
    
    /**
     * Update division list reflecting changed event
     * @param evt selected event
     */
    private void updateDivisionList(final AbstractEvent evt) {
        // Reads the current division before the model is replaced, so it can be restored
        // afterwards.
        AbstractDivision div = getDivision();
        updateDivisionList(evt, div);        
    }
    
    /**
     * Update division list reflecting changed division
     */
    private void updateDivisionList(final AbstractEvent evt, final AbstractDivision div) {
        // Check inputs
        if (evt == null) {
            // With no event there is nothing to list, so the old division model stays in place.
            return;
        }
        
        // Keep the subscription state of the previous model
        boolean subscribed = false;
        if (divModel != null) {
            // The old model is unsubscribed before it is dropped, and the new one is subscribed
            // only if the old one was, matching the panel's subscribe and unsubscribe state.
            subscribed = divModel.isSubscribed();
            divModel.unsubscribe();
        }        
        // Each event gets a fresh model; it is set on the combo before reload so the combo shows
        // the loaded divisions.
        divModel = new DivisionComboBoxModel(evt);        
        divList.setModel(divModel);
        divModel.reload();
        if (subscribed) {
            divModel.subscribe();
        }
        
        // Restore previous division
        setDivision(div);
    }    
    
    /**
     * Update division form fields enabled status depending on the selected
     * state of division check
     */
    private void updateDivisionEnabled() {
        boolean enable = changeDivisionCheck.isSelected();
        // Enabling the titled panel does not cascade to its children in Swing, so both combos are
        // enabled explicitly.
        changeDivisionPanel.setEnabled(enable);
        eventList.setEnabled(enable);
        divList.setEnabled(enable);
    }         
    
    /**
     * Update status form fields enabled status depending on the selected
     * state of status check
     */
    private void updateStatusEnabled() {
        boolean enable = changeStatusCheck.isSelected();
        changeStatusPanel.setEnabled(enable);
        // The status panel is enabled directly because the container's enabled state does not
        // reach it.
        statusPanel.setEnabled(enable);
    }     
}
