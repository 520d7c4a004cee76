package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.table.competitor.AbstractMutableCompetitor;

import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * <p>
 * A {@link javax.swing.JPanel} to select the competitor status in a
 * {@link GridBagLayout}. A simple helper class that can readily be used in
 * other GUI forms to display and select a competitor status. Contains code to
 * enable/disable the elimination reason field.
 *
 * <p>
 * Does <b>not</b> manage any underlying data. This is only a utility class for
 * the GUI; {@link #applyTo} hands the chosen status to a competitor the caller
 * is editing.
 *
 */
public class CompetitorStatusEditPanel extends javax.swing.JPanel {

    private JLabel reasonLabel;
    private JComboBox<String> reasonList;
    private JRadioButton stateActiveRadio;
    private JRadioButton stateEliminatedRadio;
    private JRadioButton stateFinishedRadio;
    private ButtonGroup stateGroup;
    private JLabel stateLabel;
    private JRadioButton stateNewRadio;
    private JPanel statePanel;

    /**
     * <p>
     * Creates new form CompetitorStatusEditPanel
     */
    public CompetitorStatusEditPanel() {
        initComponents();
    }

    /**
     * Retrieves the elimination reason from the list box.
     * 
     * @return the reason.
     */
    public String getReason() {
        // The editor holds a typed reason before it is confirmed; nothing chosen gives null
        Object reason = reasonList.getEditor().getItem();
        if (reason == null || reason.toString().isEmpty()) {
            return null;
        }
        return reason.toString();
    }

    /**
     * Applies the selected status to a competitor being edited, with the reason
     * and the start and finish times that go with it.
     *
     * @param cmp the competitor to change
     */
    public void applyTo(AbstractMutableCompetitor cmp) {
        switch (getStatus()) {
            case "NEW": {
                // New status. Clear status reason
                cmp.clearStatusReason();

                // Clear start and finish times
                cmp.clearStartTime();
                cmp.clearFinishTime();
                break;
            }
            case "ACTIVE": {
                // Active status reset status reason
                cmp.clearStatusReason();

                // Set start time
                if (cmp.getStartTime() == null) {
                    cmp.setStartTime();
                }

                // Clear finish time
                cmp.clearFinishTime();
                break;
            }
            case "ELIMINATED": {
                // Set status reason
                cmp.setStatusReason(getReason());

                // Set finish time
                if (cmp.getFinishTime() == null) {
                    cmp.setFinishTime();
                }
                break;
            }
            case "FINISHED": {
                // Set finished status, reset reason
                cmp.clearStatusReason();

                // Set finish time
                if (cmp.getFinishTime() == null) {
                    cmp.setFinishTime();
                }
                break;
            }
        }
        // Set status
        cmp.setStatus(getStatus());
    }

    /**
     * Sets the text describing the reason for an elimination into the list box.
     * 
     * @param reason the string representing the reason to be set.
     */
    public void setReason(String reason) {
        reasonList.setSelectedItem(reason);
    }

    /**
     * Retrieves a string representing the currently selected status.
     * 
     * @return one of {@code null}, NEW, ACTIVE, FINISHED, ELIMINATED. 
     *         Returns {@code null} only if no status has been selected yet.
     */
    public String getStatus() {
        if (stateNewRadio.isSelected()) {
            return "NEW";
        }
        if (stateActiveRadio.isSelected()) {
            return "ACTIVE";
        }
        if (stateEliminatedRadio.isSelected()) {
            return "ELIMINATED";
        }
        if (stateFinishedRadio.isSelected()) {
            return "FINISHED";
        }
        return null;
    }

    /**
     * Selects the radio box with the relevant status code. If the
     * status is ELIMINATED, also enables the reason field. Otherwise, disables
     * it.
     * @param status one of NEW, ACTIVE, ELIMINATED, FINISHED. 
     *               If status is any other value, the current selection is kept.
     * @see #getStatus() 
     */
    public void setStatus(String status) {
        switch (status) {
            case "NEW":
                stateNewRadio.setSelected(true);
                break;
            case "ACTIVE":
                stateActiveRadio.setSelected(true);
                break;
            case "ELIMINATED":
                stateEliminatedRadio.setSelected(true);
                break;
            case "FINISHED":
                stateFinishedRadio.setSelected(true);
                break;
        }
        updateEnableReason();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        stateNewRadio.setEnabled(enable);
        stateActiveRadio.setEnabled(enable);
        stateEliminatedRadio.setEnabled(enable);
        stateFinishedRadio.setEnabled(enable);

        if (enable) {
            updateEnableReason();
        } else {
            reasonList.setEnabled(false);
        }
    }

    private void updateEnableReason() {
        reasonList.setEnabled(stateEliminatedRadio.isSelected());
    }

    private void initComponents() {
        stateGroup = new javax.swing.ButtonGroup();
        stateLabel = new javax.swing.JLabel();
        statePanel = new javax.swing.JPanel();
        stateNewRadio = new javax.swing.JRadioButton();
        stateActiveRadio = new javax.swing.JRadioButton();
        stateFinishedRadio = new javax.swing.JRadioButton();
        stateEliminatedRadio = new javax.swing.JRadioButton();
        reasonLabel = new javax.swing.JLabel();
        reasonList = new javax.swing.JComboBox<>();

        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWeights = new double[] {0.3, 0.7};
        layout.rowWeights = new double[] {0.5, 0.5};
        setLayout(layout);

        stateLabel.setDisplayedMnemonic('D');
        stateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        stateLabel.setLabelFor(statePanel);
        stateLabel.setText("State");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(stateLabel, gridBagConstraints);

        stateGroup.add(stateNewRadio);
        stateNewRadio.setMnemonic('W');
        stateNewRadio.setText("NEW");
        stateNewRadio.setToolTipText("Competitor is newly added, not yet active or eliminated");
        stateNewRadio.addActionListener(evt -> updateEnableReason());
        statePanel.add(stateNewRadio);

        stateGroup.add(stateActiveRadio);
        stateActiveRadio.setMnemonic('A');
        stateActiveRadio.setText("ACTIVE");
        stateActiveRadio.setToolTipText("Competitor has is known to be out on course.");
        stateActiveRadio.addActionListener(evt -> updateEnableReason());
        statePanel.add(stateActiveRadio);

        stateGroup.add(stateFinishedRadio);
        stateFinishedRadio.setMnemonic('F');
        stateFinishedRadio.setText("FINISHED");
        stateFinishedRadio.setToolTipText("Competitor has completed their event.");
        stateFinishedRadio.addActionListener(evt -> updateEnableReason());
        statePanel.add(stateFinishedRadio);

        stateGroup.add(stateEliminatedRadio);
        stateEliminatedRadio.setMnemonic('L');
        stateEliminatedRadio.setText("ELIMINATED");
        stateEliminatedRadio.setToolTipText("Competitor has been eliminated from the event");
        stateEliminatedRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stateEliminatedRadioActionPerformed(evt);
            }
        });
        statePanel.add(stateEliminatedRadio);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        add(statePanel, gridBagConstraints);

        reasonLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        reasonLabel.setLabelFor(reasonList);
        reasonLabel.setText("Reason");
        reasonLabel.setToolTipText("Reason for the elimination");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(reasonLabel, gridBagConstraints);

        reasonList.setEditable(true);
        reasonList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Non starter", "Vet out", "Withdraw" }));
        reasonList.setSelectedIndex(-1);
        reasonList.setActionCommand("");
        reasonList.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(reasonList, gridBagConstraints);
    }

    private void stateEliminatedRadioActionPerformed(java.awt.event.ActionEvent evt) {
        updateEnableReason();
        reasonList.requestFocusInWindow();
    }

    private void formFocusGained(java.awt.event.FocusEvent evt) {
        String status = getStatus();
        // nothing selected yet, so there is no radio button to focus
        if (status == null) {
            return;
        }
        switch (status) {
            case "NEW":
                stateNewRadio.requestFocusInWindow();
                break;
            case "ACTIVE":
                stateActiveRadio.requestFocusInWindow();
                break;
            case "ELIMINATED":
                stateEliminatedRadio.requestFocusInWindow();
                break;
            case "FINISHED":
                stateFinishedRadio.requestFocusInWindow();
                break;
            default:
                break;
        }
    }

}
