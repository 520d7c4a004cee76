/*
 * Lets the user build a set of competitor numbers for one division and then commit them. The From
 * and To spinners feed add and remove requests into a CompetitorEnumerator. After each change,
 * NumberListModel recopies and sorts that enumerator's proposal so the list shows it, and moving
 * either spinner selects the matching rows. OK calls commit and notifies registered listeners with
 * CMD_SUBMIT only if commit succeeds. Cancel sends CMD_CANCEL without committing.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.CompetitorEnumerator;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;
import com.brivolor.checkpointreporter.ui.components.TouchSpinner;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NewCompetitorPanel extends JPanel implements DefaultButtonView {
    /**
     * Action commands passed to registered listeners: CMD_SUBMIT after a commit that threw no
     * DatabaseException, CMD_CANCEL when Cancel is pressed.
     */
    public static final String CMD_SUBMIT = "submit";
    public static final String CMD_CANCEL = "cancel";

    private static final Logger logger = Logger.getLogger(NewCompetitorPanel.class.getCanonicalName());

    /**
     * Holds the pending numbers for the division; every button handler and the list model work on
     * this one instance, so they always see the same proposal.
     */
    private final CompetitorEnumerator cmpEnum;
    /**
     * Receives listeners.actionPerformed calls from the OK and Cancel handlers only; nothing else
     * in this panel notifies it.
     */
    private final ActionListenerList listeners;
    private final CheckpointReporter core;

    /**
     * Creates new form NewCompetitorPanel
     */
    public NewCompetitorPanel(CheckpointReporter core, AbstractDivision div) {
        // The widgets must exist first, because the lines below fill eventList, divList and
        // numberList, which are null until initComponents runs.
        initComponents();

        this.core = core;
        this.listeners = new ActionListenerList();

        // The checkbox starts unchecked and only its toggles call setSkipDuplicates, so whatever
        // the enumerator starts with applies until the user clicks it.
        cmpEnum = new CompetitorEnumerator(div, false);

        final AbstractEvent evt = div.getEvent();

        // Replaces the four placeholder items set in initComponents with the single event name and
        // selects it; divList is treated the same way, so each box holds exactly one entry.
        eventList.removeAllItems();
        eventList.addItem(evt.getName());
        eventList.setSelectedIndex(0);

        divList.removeAllItems();
        divList.addItem(div.getName());
        divList.setSelectedIndex(0);

        // The model starts with an empty copy and is filled only by reload, so the list stays
        // blank until the first add, remove or failed commit.
        numberList.setModel(new NumberListModel(cmpEnum));

        // The component name is built from the division's label rather than its plain name used in
        // divList.
        setName("Add competitors to " + div.getLabel());
    }

    /**
     * Exposes OK through DefaultButtonView so the view that hosts this panel can make it the
     * default button.
     */
    @Override
    public JButton getDefaultButton() {
        return okBtk;
    }

    /**
     * Owners register here to learn how the panel was closed; see CMD_SUBMIT and CMD_CANCEL.
     */
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    public ActionListener[] getActionListeners() {
        return listeners.get();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        stateGroup = new ButtonGroup();
        buttonPanel = new JPanel();
        cancelBtn = new JButton();
        okBtk = new JButton();
        eventLabel = new JLabel();
        eventList = new JComboBox<>();
        divLabel = new JLabel();
        divList = new JComboBox<>();
        numberPane = new JScrollPane();
        numberList = new JList<>();
        startLabel = new JLabel();
        startSpinner = new TouchSpinner();
        endSpinner = new TouchSpinner();
        endLabel = new JLabel();
        addRemoveBtnPanel = new JPanel();
        addOneBtn = new JButton();
        addRangeBtn = new JButton();
        removeOneBtn = new JButton();
        removeSelectedBtn = new JButton();
        removeRangeBtn = new JButton();
        ignoreDuplicatesCheck = new JCheckBox();

        setEnabled(false);
        GridBagLayout layout = new GridBagLayout();
        // Columns share extra width equally; rows 0 to 5 hold event, division, number list,
        // From/To, add/remove buttons and OK/Cancel, and the number list row gets half of any
        // extra height.
        layout.columnWeights = new double[] { 0.25, 0.25, 0.25, 0.25 };
        layout.rowWeights = new double[] { 0.05, 0.05, 0.5, 0.1, 0.2, 0.1 };
        setLayout(layout);

        buttonPanel.setToolTipText("");

        cancelBtn.setMnemonic('C');
        cancelBtn.setText("Cancel");
        // Keeps Cancel from becoming the root pane's default button, so only OK can take that
        // role.
        cancelBtn.setDefaultCapable(false);
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelBtn);

        okBtk.setText("OK");
        okBtk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okBtkActionPerformed(evt);
            }
        });
        buttonPanel.add(okBtk);

        // Row 5 spans all four columns and holds the OK and Cancel pair.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(buttonPanel, gridBagConstraints);

        eventLabel.setDisplayedMnemonic('E');
        eventLabel.setLabelFor(eventList);
        eventLabel.setText("Event");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(eventLabel, gridBagConstraints);

        // Placeholder items only; the constructor removes them and adds the real event name.
        eventList.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        eventList.setToolTipText("Parent event for the stage");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(eventList, gridBagConstraints);

        divLabel.setDisplayedMnemonic('D');
        divLabel.setLabelFor(divList);
        divLabel.setText("Division");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(divLabel, gridBagConstraints);

        divList.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        divList.setToolTipText("Parent division for the stage");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(divList, gridBagConstraints);

        numberPane.setViewportView(numberList);

        // The scrolled number list fills row 2 across all four columns, the row with the largest
        // weight.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(numberPane, gridBagConstraints);

        startLabel.setDisplayedMnemonic('F');
        startLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        startLabel.setLabelFor(startSpinner);
        startLabel.setText("From");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(startLabel, gridBagConstraints);

        // Both spinners re-run selectEntries on every change, so the list selection follows the
        // From and To values as they move.
        startSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                startSpinnerStateChanged(evt);
            }
        });
        // Row 3 reads From label, From spinner, To label, To spinner in columns 0 to 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(startSpinner, gridBagConstraints);

        endSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                endSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(endSpinner, gridBagConstraints);

        endLabel.setDisplayedMnemonic('T');
        endLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        endLabel.setLabelFor(endSpinner);
        endLabel.setText("To");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(endLabel, gridBagConstraints);

        // Add One and Remove One read only the From spinner; the range buttons read From and To.
        addOneBtn.setMnemonic('A');
        addOneBtn.setText("Add One");
        addOneBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addOneBtnActionPerformed(evt);
            }
        });
        addRemoveBtnPanel.add(addOneBtn);

        addRangeBtn.setMnemonic('N');
        addRangeBtn.setText("Add Range");
        addRangeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addRangeBtnActionPerformed(evt);
            }
        });
        addRemoveBtnPanel.add(addRangeBtn);

        removeOneBtn.setMnemonic('R');
        removeOneBtn.setText("Remove One");
        removeOneBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeOneBtnActionPerformed(evt);
            }
        });
        addRemoveBtnPanel.add(removeOneBtn);

        removeSelectedBtn.setMnemonic('S');
        removeSelectedBtn.setText("Remove Selected");
        removeSelectedBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeSelectedBtnActionPerformed(evt);
            }
        });
        addRemoveBtnPanel.add(removeSelectedBtn);

        removeRangeBtn.setMnemonic('M');
        removeRangeBtn.setText("Remove Range");
        removeRangeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                removeRangeBtnActionPerformed(evt);
            }
        });
        addRemoveBtnPanel.add(removeRangeBtn);

        // The checkbox's state reaches the enumerator only through its action handler.
        ignoreDuplicatesCheck.setMnemonic('I');
        ignoreDuplicatesCheck.setText("Ignore Duplicates?");
        ignoreDuplicatesCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ignoreDuplicatesCheckActionPerformed(evt);
            }
        });
        addRemoveBtnPanel.add(ignoreDuplicatesCheck);

        // Row 4 holds the add/remove buttons and the checkbox in one panel across all columns.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(addRemoveBtnPanel, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    private void okBtkActionPerformed(ActionEvent evt) {// GEN-FIRST:event_okBtkActionPerformed
        try {
            // Commits the pending numbers; CMD_SUBMIT is sent only when this call throws no
            // DatabaseException.
            cmpEnum.commit();
        } catch (DatabaseException ex) {
            logger.log(Level.SEVERE, "Failed to add all competitors", ex);
            JOptionPane.showMessageDialog(this, "Failed to commit all competitors:\n" + ex.toString(),
                "Failed to commit all competitors", JOptionPane.ERROR_MESSAGE);
            // Reloads so the list shows whatever proposal the enumerator holds after the failed
            // commit, then returns so listeners are not told of a submit.
            reloadList();
            return;
        }
        listeners.actionPerformed(this, CMD_SUBMIT);
    }// GEN-LAST:event_okBtkActionPerformed

    private void addOneBtnActionPerformed(ActionEvent evt) {// GEN-FIRST:event_addOneBtnActionPerformed
        // Passes the From value alone to the enumerator.
        cmpEnum.add(startSpinner.getValue());
        reloadList();
    }// GEN-LAST:event_addOneBtnActionPerformed

    private void addRangeBtnActionPerformed(ActionEvent evt) {// GEN-FIRST:event_addRangeBtnActionPerformed
        cmpEnum.add(startSpinner.getValue(), endSpinner.getValue());
        // Every mutating handler ends with reloadList, because the model keeps its own sorted copy
        // and does not pick up enumerator changes by itself.
        reloadList();
    }// GEN-LAST:event_addRangeBtnActionPerformed

    private void removeOneBtnActionPerformed(ActionEvent evt) {// GEN-FIRST:event_removeOneBtnActionPerformed
        cmpEnum.remove(startSpinner.getValue());
        reloadList();
    }// GEN-LAST:event_removeOneBtnActionPerformed

    private void removeRangeBtnActionPerformed(ActionEvent evt) {// GEN-FIRST:event_removeRangeBtnActionPerformed
        cmpEnum.remove(startSpinner.getValue(), endSpinner.getValue());
        reloadList();
    }// GEN-LAST:event_removeRangeBtnActionPerformed

    private void cancelBtnActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cancelBtnActionPerformed
        // Sends CMD_CANCEL without calling commit; commit is reached only from the OK handler.
        listeners.actionPerformed(this, CMD_CANCEL);
    }// GEN-LAST:event_cancelBtnActionPerformed

    private void ignoreDuplicatesCheckActionPerformed(ActionEvent evt) {// GEN-FIRST:event_ignoreDuplicatesCheckActionPerformed
        // isSelected already reflects the click when this runs, so the enumerator receives the
        // box's new state.
        cmpEnum.setSkipDuplicates(ignoreDuplicatesCheck.isSelected());
    }// GEN-LAST:event_ignoreDuplicatesCheckActionPerformed

    private void removeSelectedBtnActionPerformed(ActionEvent evt) {// GEN-FIRST:event_removeSelectedBtnActionPerformed
        // getSelectedValuesList gives the row values, not indices, so each removal is by
        // competitor number; the cast works because the model's rows are the Integers copied from
        // getProposal.
        List selected = numberList.getSelectedValuesList();
        for (Object i : selected) {
            cmpEnum.remove((Integer) i);
        }
        // Reloads once after all removals, not once per number.
        reloadList();
    }// GEN-LAST:event_removeSelectedBtnActionPerformed

    private void startSpinnerStateChanged(ChangeEvent evt) {// GEN-FIRST:event_startSpinnerStateChanged
        selectEntries();
    }// GEN-LAST:event_startSpinnerStateChanged

    private void endSpinnerStateChanged(ChangeEvent evt) {// GEN-FIRST:event_endSpinnerStateChanged
        selectEntries();
    }// GEN-LAST:event_endSpinnerStateChanged

    /**
     * Selects the rows whose values equal the From and To values. indexOf compares with equals and
     * gives -1 for an absent number, and then the existing selection is left unchanged. Example:
     * with rows 3, 5, 7, 9, From 5 and To 9 give indices 1 and 3, so rows 1 to 3 are selected;
     * From 9 and To 5 select the same rows, since setSelectionInterval covers everything between
     * its two indices in either order.
     */
    private void selectEntries() {
        NumberListModel model = (NumberListModel) numberList.getModel();
        int startIdx = model.indexOf(startSpinner.getValue());
        int endIdx = model.indexOf(endSpinner.getValue());
        if ((startIdx >= 0) && (endIdx >= 0)) {
            numberList.setSelectionInterval(startIdx, endIdx);
        }
    }

    /**
     * Rebuilds the model from the enumerator's current proposal; called after every change and
     * after a failed commit.
     */
    private void reloadList() {
        ((NumberListModel) numberList.getModel()).reload();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addOneBtn;
    private JButton addRangeBtn;
    private JPanel addRemoveBtnPanel;
    private JPanel buttonPanel;
    private JButton cancelBtn;
    private JLabel divLabel;
    private JComboBox<String> divList;
    private JLabel endLabel;
    private TouchSpinner endSpinner;
    private JLabel eventLabel;
    private JComboBox<String> eventList;
    private JCheckBox ignoreDuplicatesCheck;
    private JList<String> numberList;
    private JScrollPane numberPane;
    private JButton okBtk;
    private JButton removeOneBtn;
    private JButton removeRangeBtn;
    private JButton removeSelectedBtn;
    private JLabel startLabel;
    private TouchSpinner startSpinner;
    private ButtonGroup stateGroup;
    // End of variables declaration//GEN-END:variables

}
