/*
 * Swing form that edits one mutable stage: the user picks an event, then a division from that
 * event, then a name and an order. OK validates the form, writes the values into the stage,
 * commits it and notifies listeners with CMD_SUBMIT, while Cancel notifies with CMD_CANCEL. The
 * division list is re-parented each time the event selection changes, so the event model must be
 * set up before the division model. After a button press, getNewEntity exposes the committed stage
 * or the original one. The related-entity getters expose the current event and division
 * selections.
 */
package com.brivolor.checkpointreporter.ui.stage;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.EntityEditor;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractMutableStage;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;
import com.brivolor.checkpointreporter.ui.components.TouchSpinner;
import com.brivolor.checkpointreporter.ui.division.DivisionComboBoxModel;
import com.brivolor.checkpointreporter.ui.event.EventComboBoxModel;

import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class StageEditPanel extends javax.swing.JPanel implements DefaultButtonView, EntityNavigator, EntityEditor<AbstractStage>
{
	public static final String CMD_SUBMIT = "submit";
	public static final String CMD_CANCEL = "cancel";
	
	private final CheckpointReporter core;
	private final EventComboBoxModel eventListModel;
	private final DivisionComboBoxModel divListModel;
	private final ActionListenerList listeners;
	
	/**
	 * Mutable stage that checkAndApplyForm writes into and that the OK handler commits.
	 */
	private final AbstractMutableStage stg;
	/**
	 * Result for getNewEntity. It is null until a button is pressed, then holds the committed
	 * stage after OK or stg.getOriginal() after Cancel.
	 */
	private AbstractStage newStg;
	
	public StageEditPanel(CheckpointReporter core, AbstractMutableStage stg)
	{
		// Must run first, because every widget used below is created inside initComponents.
		initComponents();
		
		this.core = core;
		listeners = new ActionListenerList();
		this.stg = stg;
		
		Database db = core.getDatabase();
		
		// Setup the event list
		eventListModel = new EventComboBoxModel(db.getEventTable());
		// Loading before the model is set means the list already holds the table's events when the
		// stage's event is selected.
		eventListModel.reload();
		eventList.setModel(eventListModel);
		
		// Selecting an event can fire eventListActionPerformed while divListModel is still
		// unassigned, which is why that handler checks it for null.
		setSelectedEvent(stg.getEvent());
		
		// Setup the division list
		divListModel = new DivisionComboBoxModel(getSelectedEvent());
		// The division model takes its parent from the event just selected, so setSelectedEvent
		// must come before this model is built.
		divList.setModel(divListModel);
		
		divListModel.reload();
		
		// The division is selected only after the reload, so the stage's division can be matched
		// against the loaded entries.
		setSelectedDivision(stg.getDivision());
		
		nameField.setText(stg.getName());
		
		if (stg.isNew())
		{
			// A new stage is placed one past the highest order in the selected division. For
			// example, existing orders 1, 2 and 5 give 6; with no division selected or no stages
			// it stays 1.
			int order = 1;
			
			try
			{
				// Enumerate the existing stages to find the next free order
				if (getSelectedDivision() != null)
				for (AbstractStage dstg : getSelectedDivision().getStages())
					if (dstg.getOrder() >= order)
						order = dstg.getOrder() + 1;
			}
			catch (DatabaseException ex)
			{
				// On failure the order computed so far is kept, which is 1 if no stage was read.
				Logger.getLogger(StageEditPanel.class.getName()).log(Level.SEVERE, "Failed to enumerate division stages", ex);
			}
			
			orderSpinner.setValue(order);
			
			addMoreCheck.setEnabled(true);
			
			setName("New Stage");
		}
		else
		{
			orderSpinner.setValue(stg.getOrder());
			
			// Editing an existing stage disables and clears Add More, so isAddingMore returns
			// false for it.
			addMoreCheck.setEnabled(false);
			addMoreCheck.setSelected(false);
			
			setName("Edit Stage: " + stg.getName());
		}
		
		nameField.requestFocusInWindow();
	}
	
	@Override
	public AbstractEvent getRelatedEvent()
	{
		return getSelectedEvent();
	}

	@Override
	public AbstractDivision getRelatedDivision()
	{
		return getSelectedDivision();
	}

	@Override
	public AbstractLocation getRelatedLocation()
	{
		// The form has no location, competitor or checkpoint field, so these getters return null.
		return null;
	}

	@Override
	public AbstractCompetitor getRelatedCompetitor()
	{
		return null;
	}

	@Override
	public AbstractStage getRelatedStage()
	{
		// Navigation gets the stage behind the mutable copy, not the copy being edited.
		return stg.getOriginal();
	}

	@Override
	public AbstractCheckpoint getRelatedCheckpoint()
	{
		return null;
	}
	
	@Override
	public JButton getDefaultButton()
	{
		// OK is the default button; Cancel is made not default-capable in initComponents.
		return okBtk;
	}
	
	@Override
	public AbstractStage getNewEntity()
	{
		return newStg;
	}
	
	@Override
	public void addActionListener(ActionListener l)
	{
		listeners.add(l);
	}
	
	@Override
	public void removeActionListener(ActionListener l)
	{
		listeners.remove(l);
	}
	
	@Override
	public ActionListener[] getActionListeners()
	{
		return listeners.get();
	}
	
	public void setAddMore(boolean checked)
	{
		// Only sets the check state and does not enable the box, so on an existing stage it can
		// end up checked while disabled.
		addMoreCheck.setSelected(checked);
	}
	
	@Override
	public boolean isAddingMore()
	{
		return addMoreCheck.isSelected();
	}
	
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        okBtk = new javax.swing.JButton();
        addMoreCheck = new javax.swing.JCheckBox();
        eventLabel = new javax.swing.JLabel();
        eventList = new javax.swing.JComboBox<>();
        divLabel = new javax.swing.JLabel();
        divList = new javax.swing.JComboBox<>();
        orderLabel = new javax.swing.JLabel();
        orderSpinner = new TouchSpinner();

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // Columns split 0.3 to 0.7 between labels and inputs. Rows run event, division, name,
        // order, buttons, with the name and order rows taking most of the extra height.
        layout.columnWeights = new double[] {0.3, 0.7};
        layout.rowWeights = new double[] {0.05, 0.05, 0.4, 0.4, 0.1};
        setLayout(layout);

        nameLabel.setDisplayedMnemonic('N');
        nameLabel.setLabelFor(nameField);
        nameLabel.setText("Name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        add(nameLabel, gridBagConstraints);

        nameField.setText("Stage Name");
        nameField.setToolTipText("The name of the division");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(nameField, gridBagConstraints);

        cancelBtn.setMnemonic('C');
        cancelBtn.setText("Cancel");
        // Cancel cannot become the default button, which leaves that role to OK.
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

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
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

        // This string model is replaced in the constructor by the event entity model, as is the
        // division one below.
        eventList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        eventList.setToolTipText("Parent event for the stage");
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

        divList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        divList.setToolTipText("Parent division for the stage");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(divList, gridBagConstraints);

        orderLabel.setDisplayedMnemonic('O');
        orderLabel.setLabelFor(orderSpinner);
        orderLabel.setText("Order");
        orderLabel.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        add(orderLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(orderSpinner, gridBagConstraints);
    }

	private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Form values are never written into stg on cancel; the original stage becomes the result.
		newStg = stg.getOriginal();
		
		listeners.actionPerformed(this, CMD_CANCEL);
	}

	private void okBtkActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			// On a validation failure the message is shown and the method returns, keeping the
			// panel open with no listener notified. Values applied before the failing check stay
			// set on stg.
			checkAndApplyForm();
		}
		catch (VerifyError ex)
		{
			// Show the error message and let the user retry
			JOptionPane.showMessageDialog(this, "Failed to commit the stage:\n" + ex.toString(), "Failed to commit stage", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		try
		{
			// Commit happens only after every form check has passed.
			newStg = stg.commit();
		}
		catch (DatabaseException ex)
		{
			// A database failure is logged and shown, and newStg is left unchanged with no
			// notification, so the user can press OK again.
			Logger.getLogger(StageEditPanel.class.getName()).log(Level.SEVERE, null, ex);
			
			// Show the error message and let the user retry
			JOptionPane.showMessageDialog(this, "Failed to commit the stage:\n" + ex.toString(), "Failed to commit stage", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Listeners hear CMD_SUBMIT only after a successful commit, so getNewEntity already
		// returns the committed stage when they react.
		listeners.actionPerformed(this, CMD_SUBMIT);
	}

	private void eventListActionPerformed(java.awt.event.ActionEvent evt)
	{
		if (divListModel != null)
		{
			// The division is remembered before re-parenting so the same division can be requested
			// again after the list reloads for the new event.
			final AbstractDivision div = this.divListModel.getSelectedEntity(divList);
			
			divListModel.setParent(getSelectedEvent());
			divListModel.reload();
			
			setSelectedDivision(div);
		}
	}

	private AbstractEvent getSelectedEvent()
	{
		// These four helpers go through the entity models, passing the combo box, because the
		// boxes are declared with String items while holding entity models.
		return eventListModel.getSelectedEntity(eventList);
	}
	
	private void setSelectedEvent(AbstractEvent evt)
	{
		eventListModel.setSelectedEntity(evt, eventList);
	}
	
	private AbstractDivision getSelectedDivision()
	{
		return divListModel.getSelectedEntity(divList);
	}
	
	private void setSelectedDivision(AbstractDivision div)
	{
		divListModel.setSelectedEntity(div, divList);
	}
	
	private void checkAndApplyForm() throws VerifyError
	{
		final String name = nameField.getText();
		final int order = orderSpinner.getValue();
		
		// Check the name
		if (name.isBlank()) throw new VerifyError("Stage name must not be blank.");
		stg.setName(name);
		
		// Set the order
		stg.setOrder(order);
		
		// Check the division
		final AbstractDivision div = getSelectedDivision();
		// The division is checked last, so a missing division fails after the name and order were
		// already set on stg.
		if (div == null) throw new VerifyError("Stage division must be selected.");
		stg.setDivision(div);
	}

    private javax.swing.JCheckBox addMoreCheck;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JLabel divLabel;
    private javax.swing.JComboBox<String> divList;
    private javax.swing.JLabel eventLabel;
    private javax.swing.JComboBox<String> eventList;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JButton okBtk;
    private javax.swing.JLabel orderLabel;
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner orderSpinner;
}
