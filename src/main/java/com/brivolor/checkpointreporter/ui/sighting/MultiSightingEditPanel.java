/*
 * Edits a batch of sightings at once. The lower table lists the chosen sightings, and the upper
 * form has six numbered rows: a division filter plus five field groups, each gated by its own
 * "change" checkbox. On construction and on Reset the form is filled from the first sighting, and
 * a checkbox is ticked only where every sighting shares that value, so unticked fields keep each
 * row's own data. The division choice decides which checkpoint and competitor combo models are in
 * use, and setDivision swaps those models while keeping their selections. OK validates every row
 * before committing any, then commits them in order, fills the new-entities list and fires
 * CMD_SUBMIT; Cancel fills that list with the unchanged rows and fires CMD_CANCEL.
 */
package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.MultiEntityEditor;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseSubscriber;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractMutableSighting;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.checkpoint.CheckpointsComboBoxModel;
import com.brivolor.checkpointreporter.ui.checkpoint.DivisionCheckpointsComboBoxModel;
import com.brivolor.checkpointreporter.ui.checkpoint.EventCheckpointsComboBoxModel;
import com.brivolor.checkpointreporter.ui.competitor.CompetitorsComboBoxModel;
import com.brivolor.checkpointreporter.ui.competitor.DivisionCompetitorsComboBoxModel;
import com.brivolor.checkpointreporter.ui.competitor.EventCompetitorsComboBoxModel;
import com.brivolor.checkpointreporter.ui.components.ActionListenerList;
import com.brivolor.checkpointreporter.ui.components.DateTimePicker;
import com.brivolor.checkpointreporter.ui.division.DivisionComboBoxModel;
import com.brivolor.checkpointreporter.ui.location.LocationComboBoxModel;

import java.awt.event.ActionListener;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * MultiEntityEditor lets a parent read getNewEntities once CMD_SUBMIT or CMD_CANCEL arrives.
 * DatabaseSubscriber is met by forwarding subscribe and unsubscribe to the five models the panel
 * holds. EntityNavigator is met by the getRelated methods, which report what the form currently
 * points at.
 */
public class MultiSightingEditPanel extends JPanel implements DatabaseSubscriber, EntityNavigator, MultiEntityEditor<AbstractSighting> {


    /**
     * Action commands passed to listeners: CMD_SUBMIT after OK has run its commit loop, CMD_CANCEL
     * after Cancel has put the unchanged rows into the result list.
     */
    public static final String CMD_SUBMIT = "submit";
    public static final String CMD_CANCEL = "cancel";

    private static final Logger logger = Logger.getLogger(MultiSightingEditPanel.class.getCanonicalName());
    
    /**
     * Result list read through getNewEntities. It is empty until OK or Cancel runs; each of them
     * clears it and then adds one sighting per table row, in table order.
     */
    private final ArrayList<AbstractSighting> newEntities;
    
    /**
     * Rows being edited. Its first entity supplies the event and every form default, and its
     * current entities are what OK updates and what Cancel hands back.
     */
    private final SubsetSightingTableModel sgtModel;
    /**
     * Parent listeners, notified through actionPerformed with CMD_SUBMIT or CMD_CANCEL as the
     * command.
     */
    private final ActionListenerList listeners;

    /**
     * Divisions of the first sighting's event. The model is built once and never replaced, so its
     * parent is also what getRelatedEvent reports.
     */
    private final DivisionComboBoxModel divModel;
    private final LocationComboBoxModel locModel;
    /**
     * Not final, because setDivision replaces both models each time the division changes:
     * division-scoped models when a division is given, event-scoped ones otherwise. Both stay null
     * until the constructor's first setDivision call.
     */
    private CheckpointsComboBoxModel<?> cptModel;
    private CompetitorsComboBoxModel<?> cmpModel;

    /**
     * Source of the database handle that setDivision uses each time it builds new checkpoint and
     * competitor models.
     */
    private final CheckpointReporter core;

    /**
     * Needs at least one reference that resolves to a sighting, because get(0) on an empty entity
     * list throws IndexOutOfBoundsException. The order of steps matters: sgtModel is loaded before
     * setDivision, which may read row 0's event; divModel exists before setDivision selects in it;
     * and locModel exists before resetForm calls setSightingSource.
     */
    public MultiSightingEditPanel(CheckpointReporter core, Collection<EntityReference> ids) {
        // Runs first, because every model installed below goes into a combo box or table that
        // initComponents creates.
        initComponents();
        setName("Edit Sightings");

        this.core = core;
        this.listeners = new ActionListenerList();
        newEntities = new ArrayList<>();

        Database db = core.getDatabase();
        sgtModel = new SubsetSightingTableModel(db.getSightingsTable(), ids);
        // Filled before getEntities is read, so the defaults below come from loaded data.
        sgtModel.reload();
        sightingsTable.setModel(sgtModel);

        // use first sighting to set defaults
        List<AbstractSighting> sgts = sgtModel.getEntities();
        AbstractSighting first = sgts.get(0);

        divModel = new DivisionComboBoxModel(first.getEvent());
        divModel.reload();
        divisionsList.setModel(divModel);

        // Creates the first checkpoint and competitor models. cptModel and cmpModel are still null
        // at this point, so nothing is saved or unsubscribed, and setDivision reloads both new
        // models.
        setDivision(first.getDivision());
        
        // Locations of the same event as the divisions. The model must exist before resetForm,
        // which selects the first sighting's location in it.
        locModel = new LocationComboBoxModel(db.getLocationsTable(), first.getEvent());
        locModel.reload();
        locationsList.setModel(locModel);
        
        // reset form: display values of the first entry
        resetForm(sgts);
        // Aligns the enabled state of the location combo, checkpoint spinner, checkpoint combo and
        // competitor widgets with the radios and change checkboxes set by resetForm.
        updateSightingSource();
        updateCompetitorSource();
    }
    
    @Override
    public AbstractEvent getRelatedEvent() {
        // The event is fixed at construction, because divModel was built from the first sighting's
        // event and is never replaced.
        return divModel.getParent();
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        // Reads the combo even when the division filter is unticked. getDivision, by contrast,
        // returns null in that case.
        return divModel.getSelectedEntity(divisionsList);
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        // A checkpoint selection wins: its location is returned even if the location combo shows
        // another one. The location combo counts only while the location radio is selected; with
        // neither radio selected, the result is null.
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        if (cpt != null) {
            return cpt.getLocation();
        } else if (sightingsFromLocationRadio.isSelected()) {
            return locModel.getSelectedEntity(locationsList);
        }
        return null;
    }

    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        // Only the combo form of the competitor counts. A competitor given by number yields null.
        if (competitorRadio.isSelected()) {
            return cmpModel.getSelectedEntity(competitorList);
        }
        return null;
    }

    @Override
    public AbstractStage getRelatedStage() {
        // A stage is reachable only through a checkpoint, so with the location radio selected this
        // returns null.
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        if (cpt != null) {
            return cpt.getStage();
        }
        return null;
    }

    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        // Reports the combo's selection whenever the checkpoint radio is selected, whether or not
        // the change-location checkbox is ticked.
        if (sightingsFromCheckpointRadio.isSelected()) {
            return cptModel.getSelectedEntity(checkpointsList);
        }
        return null;
    }
    
    
    @Override
    public Collection<AbstractSighting> getNewEntities() {
        // Returns the panel's own list, not a copy; each OK or Cancel replaces its content.
        return newEntities;
    }
    
    /**
     * Reset form using current model data and set sighting source to that in
     * the first row.
     */
    private void resetForm() {
        resetForm(sgtModel.getEntities());
    }
    
    /**
     * Fills the widgets from the first element and ticks each change checkbox only where all
     * elements agree. Example: three sightings with the same competitor but different actual times
     * leave "Change Competitor" ticked and "Change time of sighting" unticked. OK then keeps each
     * row's own time, even though the picker shows the first row's time.
     */
    private void resetForm(List<AbstractSighting> sgts) {
        logger.log(Level.INFO, "Reset form");

        // Requires a non-empty list. Both callers pass the table's entities, which the constructor
        // already requires to be non-empty.
        AbstractSighting first = sgts.get(0);
        
        // Each flag starts true and can only turn false, so a single differing row is enough to
        // untick its checkbox.
        boolean locationSame = true;
        boolean competitorSame = true;
        boolean actualTimeSame = true;
        boolean reportStatusSame = true;
        boolean commentSame = true;

        for (AbstractSighting sgt: sgts) {            
            logger.log(Level.FINE, "Selected sighting row: {0}", sgt);
            
            // Identity test: the element taken as first loads the widgets, and every other element
            // is compared against it.
            if (sgt == first) {
                logger.log(Level.FINE, "Setting form from first entry: {0}", first);

                // first entry == current state
                setDivision(sgt.getDivision());
                
                // set location or checkpoint
                AbstractLocation loc = sgt.getLocation();
                AbstractCheckpoint cpt = sgt.getCheckpoint();
                // A checkpoint number with no checkpoint entity is shown in the spinner next to
                // the location, with the location radio selected.
                Integer cptNum = sgt.getCheckpointNumber();
                logger.log(Level.FINEST, "loc={0} cpt={1} cptNum={2}", new Object[] {loc, cpt, cptNum});

                // Sets the location first, which selects the location radio and applies the
                // location's zone. A checkpoint then takes over the radio and the zone, while the
                // location combo keeps the location, so both combos end up filled.
                setSightingSource(loc);
                if (cpt != null) {
                    setSightingSource(cpt);
                } else if (cptNum != null) {
                // improbable, but we must handle the more lax schema case
                    setSightingSource(loc, cptNum);
                }

                // set competitor or just leave checkboxes empty
                AbstractCompetitor cmp = sgt.getCompetitor();
                Integer cmpNum = sgt.getCompetitorNumber();
                logger.log(Level.FINEST, "cmp={0} cmpNum={1}", new Object[] {cmp,cmpNum});

                // Prefers the competitor entity, then a bare number. With neither, no competitor
                // widget is touched and the competitor radios keep their current state.
                if (cmp != null) {
                    setCompetitor(cmp);
                } else if (cmpNum != null) {
                // improbable, but we must handle the more lax schema case
                    setCompetitor(cmpNum);
                } else {
                    logger.log(Level.FINEST, "No competitor selected.");
                }

                // set actual and reported date-times
                actualTimeField.setValue(sgt.getActualDateTime());
                // The reported time is loaded even for an unsent row. Only the "Is Sent" checkbox
                // decides whether OK stores that time or clears it.
                reportedCheck.setSelected(sgt.isSent());
                reportedTimeField.setValue(sgt.getReportedDateTime());

                // set comment
                commentField.setText(sgt.getComment());

            } else {

                // we only need to test if no false has been set yet
                if (locationSame) {
                    // Once a flag is false it stays false, so later rows skip the comparison for
                    // that field.
                    locationSame = first.isSameLocation(sgt);
                }
                if (competitorSame) {
                    competitorSame = first.isSameCompetitor(sgt);
                }
                if (actualTimeSame) {
                    actualTimeSame = first.isSameActualDateTime(sgt);
                }
                // Report status matches when both sent flags agree and, for sent rows only, their
                // reported times agree. Example: two unsent rows with different reported times
                // still count as the same.
                if (reportStatusSame) {
                    if (! Objects.equals(first.isSent(), sgt.isSent())) {
                        reportStatusSame = false;
                    } else if (first.isSent()) {
                        reportStatusSame = first.isSameReportedDateTime(sgt);
                    }
                }
                if (commentSame) {
                    commentSame = Objects.equals(first.getComment(), sgt.getComment());
                }

            }

            // no point going on while all changes has been found already
            if ( (locationSame || competitorSame || actualTimeSame || reportStatusSame || commentSame) != true) {
                break;
            }
        }

        // set checkboxes to the computed values
        changeLocationCheck.setSelected(locationSame);
        // Checkboxes are set only from the flags. The widgets behind an unticked box still show
        // the first row's values.
        changeCompetitorCheck.setSelected(competitorSame);
        changeActualTimeCheck.setSelected(actualTimeSame);
        changeReportCheck.setSelected(reportStatusSame);
        changeCommentCheck.setSelected(commentSame);
        // also enable the widgets when all rows have the same value
        updateLocationEnabled();
        updateCompetitorEnabled();
        updateActualTimeEnabled();
        updateReportEnabled();
        updateCommentEnabled();
    }

    /**
     * Subscribe to database to monitor changes in fields' combo boxes.
     */
    @Override
    public void subscribe() {
        // Forwards to whichever cptModel and cmpModel setDivision last installed. When setDivision
        // replaces a model that reports isSubscribed, it unsubscribes that model first.
        divModel.subscribe();
        sgtModel.subscribe();
        locModel.subscribe();
        cptModel.subscribe();
        cmpModel.subscribe();
    }
    
    /**
     * Unsubscribe from database.
     */
    @Override
    public void unsubscribe() {
        divModel.unsubscribe();
        sgtModel.unsubscribe();
        locModel.unsubscribe();
        cptModel.unsubscribe();
        cmpModel.unsubscribe();
    }

    /**
     * Add a new action listener (eg. parent panel).
     * @param l Action listener to add
     */
    @Override
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }
    
    /**
     * Remove an action listener.
     * @param l Action listener to remove
     */
    @Override
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * Get an array of action listeners attached to this component.
     * @return Array of action listeners
     */
    @Override
    public ActionListener[] getActionListeners() {
        return listeners.get();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each ButtonGroup keeps its two radios mutually exclusive. Neither group has a radio
        // selected at creation, which is where the "no source" and "no competitor" branches in
        // checkAndApplyChanges come from.
        sightingSrcGroup = new javax.swing.ButtonGroup();
        competitorIdentGroup = new javax.swing.ButtonGroup();
        buttonPanel = new javax.swing.JPanel();
        cancelBtn = new javax.swing.JButton();
        resetBtn = new javax.swing.JButton();
        okBtn = new javax.swing.JButton();
        rootSplitPane = new javax.swing.JSplitPane();
        formPanel = new javax.swing.JPanel();
        changeLocationCheck = new javax.swing.JCheckBox();
        locationPanel = new javax.swing.JPanel();
        sightingsFromLocationRadio = new javax.swing.JRadioButton();
        locationsList = new javax.swing.JComboBox<>();
        checkpointNumLabel = new javax.swing.JLabel();
        checkpointNumField = new com.brivolor.checkpointreporter.ui.components.TouchSpinner();
        sightingsFromCheckpointRadio = new javax.swing.JRadioButton();
        checkpointsList = new javax.swing.JComboBox<>();
        changeCompetitorCheck = new javax.swing.JCheckBox();
        competitorPanel = new javax.swing.JPanel();
        competitorRadio = new javax.swing.JRadioButton();
        competitorList = new javax.swing.JComboBox<>();
        competitorNumRadio = new javax.swing.JRadioButton();
        competitorNumField = new com.brivolor.checkpointreporter.ui.components.TouchSpinner();
        changeActualTimeCheck = new javax.swing.JCheckBox();
        actualTimePanel = new javax.swing.JPanel();
        actualTimeField = new DateTimePicker();
        changeReportCheck = new javax.swing.JCheckBox();
        reportStatusPanel = new javax.swing.JPanel();
        reportedCheck = new javax.swing.JCheckBox();
        reportedTimeField = new DateTimePicker();
        changeCommentCheck = new javax.swing.JCheckBox();
        commentPanel = new javax.swing.JPanel();
        commentField = new javax.swing.JTextField();
        filterDivisionCheck = new javax.swing.JCheckBox();
        divisionsList = new javax.swing.JComboBox<>();
        sightingsPane = new javax.swing.JScrollPane();
        sightingsTable = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelBtn);

        resetBtn.setText("Reset");
        resetBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(resetBtn);

        okBtn.setText("OK");
        okBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(okBtn);

        // Buttons sit at the bottom. The split pane below puts the form above the sightings table.
        add(buttonPanel, java.awt.BorderLayout.SOUTH);

        rootSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        rootSplitPane.setName(""); // NOI18N

        // Two columns: each change checkbox at x=0 and its widget group at x=1. Rows 0 to 5 match
        // the numbered mnemonics 1 to 6.
        java.awt.GridBagLayout formPanelLayout = new java.awt.GridBagLayout();
        formPanelLayout.columnWeights = new double[] {0.2, 0.8};
        formPanelLayout.rowWeights = new double[] {0.2, 0.2, 0.2, 0.2, 0.2};
        formPanel.setLayout(formPanelLayout);

        changeLocationCheck.setMnemonic('2');
        changeLocationCheck.setText("2. Change Location");
        changeLocationCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeLocationCheckActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(changeLocationCheck, gridBagConstraints);

        locationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createTitledBorder(""), "Sighting Location"));
        // The group panels start disabled. resetForm's update*Enabled calls set their actual state
        // from the change checkboxes.
        locationPanel.setEnabled(false);
        locationPanel.setLayout(new java.awt.GridBagLayout());

        sightingSrcGroup.add(sightingsFromLocationRadio);
        sightingsFromLocationRadio.setMnemonic('L');
        sightingsFromLocationRadio.setText("from Location");
        // Clicking either source radio only re-runs updateSightingSource, so the combo or spinner
        // that belongs to the chosen source becomes editable.
        sightingsFromLocationRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sightingsFromLocationRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        locationPanel.add(sightingsFromLocationRadio, gridBagConstraints);

        locationsList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Picking a location goes through setSightingSource, which also selects the location radio
        // and changes the time zone of both pickers.
        locationsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                locationsListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 205;
        locationPanel.add(locationsList, gridBagConstraints);

        checkpointNumLabel.setDisplayedMnemonic('P');
        checkpointNumLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        checkpointNumLabel.setText("Checkpoint No.:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        locationPanel.add(checkpointNumLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 3;
        locationPanel.add(checkpointNumField, gridBagConstraints);

        sightingSrcGroup.add(sightingsFromCheckpointRadio);
        sightingsFromCheckpointRadio.setMnemonic('K');
        sightingsFromCheckpointRadio.setText("from Checkpoint");
        sightingsFromCheckpointRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sightingsFromCheckpointRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        locationPanel.add(sightingsFromCheckpointRadio, gridBagConstraints);

        checkpointsList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        checkpointsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkpointsListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 427;
        locationPanel.add(checkpointsList, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(locationPanel, gridBagConstraints);

        changeCompetitorCheck.setMnemonic('3');
        changeCompetitorCheck.setText("3. Change Competitor");
        changeCompetitorCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeCompetitorCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(changeCompetitorCheck, gridBagConstraints);

        competitorPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Competitor"));
        competitorPanel.setEnabled(false);

        java.awt.GridBagLayout competitorPanelLayout = new java.awt.GridBagLayout();
        competitorPanelLayout.columnWeights = new double[] {0.1, 0.4, 0.1, 0.4};
        competitorPanelLayout.rowWeights = new double[] {1.0};
        competitorPanel.setLayout(competitorPanelLayout);

        competitorIdentGroup.add(competitorRadio);
        competitorRadio.setMnemonic('C');
        competitorRadio.setText("of Competitor");
        competitorRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                competitorRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        competitorPanel.add(competitorRadio, gridBagConstraints);

        // No action listener here: choosing a competitor changes nothing else in the form until OK
        // reads it.
        competitorList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        competitorPanel.add(competitorList, gridBagConstraints);

        competitorIdentGroup.add(competitorNumRadio);
        competitorNumRadio.setMnemonic('N');
        competitorNumRadio.setText("of Competitor No.:");
        competitorNumRadio.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        competitorNumRadio.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        competitorNumRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                competitorNumRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        competitorPanel.add(competitorNumRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        competitorPanel.add(competitorNumField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(competitorPanel, gridBagConstraints);

        changeActualTimeCheck.setMnemonic('4');
        changeActualTimeCheck.setText("4. Change time of sighting");
        changeActualTimeCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeActualTimeCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(changeActualTimeCheck, gridBagConstraints);

        actualTimePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Actual Time of Sighting"));
        actualTimePanel.setEnabled(false);

        java.awt.GridBagLayout changeActualTimePanelLayout = new java.awt.GridBagLayout();
        changeActualTimePanelLayout.columnWeights = new double[] {1.0};
        changeActualTimePanelLayout.rowWeights = new double[] {1.0};
        actualTimePanel.setLayout(changeActualTimePanelLayout);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        actualTimePanel.add(actualTimeField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(actualTimePanel, gridBagConstraints);

        changeReportCheck.setMnemonic('5');
        changeReportCheck.setText("5. Change the status");
        changeReportCheck.setActionCommand("");
        changeReportCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeReportCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(changeReportCheck, gridBagConstraints);

        reportStatusPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Reported time and sent status"));
        reportStatusPanel.setEnabled(false);

        java.awt.GridBagLayout reportStatusPanelLayout = new java.awt.GridBagLayout();
        reportStatusPanelLayout.columnWeights = new double[] {0.05, 0.95};
        reportStatusPanelLayout.rowWeights = new double[] {1.0};
        reportStatusPanel.setLayout(reportStatusPanelLayout);

        reportedCheck.setMnemonic('S');
        reportedCheck.setText("Is Sent");
        reportedCheck.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        reportedCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reportedCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        reportStatusPanel.add(reportedCheck, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        reportStatusPanel.add(reportedTimeField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(reportStatusPanel, gridBagConstraints);

        changeCommentCheck.setMnemonic('6');
        changeCommentCheck.setText("6. Change comment");
        changeCommentCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeCommentCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(changeCommentCheck, gridBagConstraints);

        commentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Sighting Comment"));
        commentPanel.setEnabled(false);

        java.awt.GridBagLayout commentPanelLayout = new java.awt.GridBagLayout();
        commentPanelLayout.columnWeights = new double[] {1.0};
        commentPanelLayout.rowWeights = new double[] {1.0};
        commentPanel.setLayout(commentPanelLayout);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        commentPanel.add(commentField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(commentPanel, gridBagConstraints);

        filterDivisionCheck.setMnemonic('1');
        filterDivisionCheck.setText("1. Filter by Division");
        filterDivisionCheck.setToolTipText("");
        filterDivisionCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filterDivisionCheckActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(filterDivisionCheck, gridBagConstraints);

        divisionsList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        divisionsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                divisionsListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        formPanel.add(divisionsList, gridBagConstraints);

        rootSplitPane.setTopComponent(formPanel);

        // Replaced by sgtModel in the constructor right after initComponents returns.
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
        sightingsTable.setRowHeight(30);
        sightingsTable.setRowMargin(0);
        sightingsPane.setViewportView(sightingsTable);

        rootSplitPane.setBottomComponent(sightingsPane);

        add(rootSplitPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void sightingsFromLocationRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sightingsFromLocationRadioActionPerformed
        updateSightingSource();
    }//GEN-LAST:event_sightingsFromLocationRadioActionPerformed

    /**
     * A location chosen in the combo selects the location radio, resets the checkpoint-number
     * spinner to 0 and moves both pickers to that location's zone. A null selection leaves all of
     * this untouched.
     */
    private void locationsListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_locationsListActionPerformed
        setSightingSource(locModel.getSelectedEntity(locationsList));
    }//GEN-LAST:event_locationsListActionPerformed

    private void sightingsFromCheckpointRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sightingsFromCheckpointRadioActionPerformed
        updateSightingSource();
    }//GEN-LAST:event_sightingsFromCheckpointRadioActionPerformed

    private void checkpointsListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkpointsListActionPerformed
        // A checkpoint chosen in the combo selects the checkpoint radio and moves both pickers to
        // the checkpoint's zone.
        setSightingSource(cptModel.getSelectedEntity(checkpointsList));
    }//GEN-LAST:event_checkpointsListActionPerformed

    private void competitorNumRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_competitorNumRadioActionPerformed
        updateCompetitorSource();
    }//GEN-LAST:event_competitorNumRadioActionPerformed

    private void competitorRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_competitorRadioActionPerformed
        updateCompetitorSource();
    }//GEN-LAST:event_competitorRadioActionPerformed

    private void reportedCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reportedCheckActionPerformed
        // Ticking "Is Sent" enables the reported-time picker and, if it is empty, fills it with
        // the actual time, so a sent sighting starts with a reported time. Unticking only disables
        // the picker; OK then clears the reported time.
        reportedTimeField.setEnabled(reportedCheck.isSelected());
        if (reportedCheck.isSelected() && reportedTimeField.isEmpty()) {
            reportedTimeField.setValue(actualTimeField.getValue());
        }
    }//GEN-LAST:event_reportedCheckActionPerformed

    /**
     * Works in two phases, so a validation error leaves the database untouched: every row is
     * updated and checked first, and only then are the rows committed.
     */
    private void okBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okBtnActionPerformed
        ArrayList<AbstractMutableSighting> changes = new ArrayList<>(sgtModel.getRowCount());
        
        // create mutable entries with updated fields
        try {
            for (AbstractSighting sgt : sgtModel.getEntities()) {
                // update() yields a mutable sighting for each row, and the same form values are
                // applied to each one. The checks in checkAndApplyChanges read only the form, so
                // when one of them fails it already fails on the first row.
                AbstractMutableSighting msgt = sgt.update();
                checkAndApplyChanges(msgt);
                changes.add(msgt);
            }
        } catch (VerifyError ex) {
           JOptionPane.showMessageDialog(this,
               "Failed to update the sighting:\n" + ex.toString(),
               "Failed to update sighting",
               JOptionPane.ERROR_MESSAGE);
           return;
        }
        
        // all fields are valid, commit to database
        newEntities.clear();
        newEntities.ensureCapacity(changes.size());
        // After the first DatabaseException, the remaining rows are not committed and their
        // originals are kept, so the loop adds one entry per row in table order. Example: with
        // four rows and a failure on the second, the list holds committed 1, original 2, original
        // 3, original 4.
        boolean fail = false;
        for (AbstractMutableSighting msgt: changes) {
            try {
                if (! fail) {
                    newEntities.add(msgt.commit());
                } else {
                    // stop trying
                    newEntities.add(msgt.getOriginal());
                }
            } catch (DatabaseException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to commit sighting", ex);
                JOptionPane.showMessageDialog(this,
                    "Failed to commit the sighting \n" + msgt.getOriginal() + ":\n" + ex.toString(),
                    "Failed to commit sighting",
                    JOptionPane.ERROR_MESSAGE);
                newEntities.add(msgt.getOriginal());
                fail = true;
            }
        }
        
        
        // Sent whether or not a commit failed.
        listeners.actionPerformed(this, CMD_SUBMIT);
    }//GEN-LAST:event_okBtnActionPerformed

    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed

        // set new values to the originals
        newEntities.clear();
        // Cancel reports the table's current entities unchanged, so a caller gets one result per
        // row, as after OK.
        newEntities.ensureCapacity(sgtModel.getRowCount());
        newEntities.addAll(sgtModel.getEntities());
        listeners.actionPerformed(this, CMD_CANCEL);
    }//GEN-LAST:event_cancelBtnActionPerformed

    private void changeLocationCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_changeLocationCheckActionPerformed
        updateLocationEnabled();
    }//GEN-LAST:event_changeLocationCheckActionPerformed

    
    /**
     * Update enabled state of location panel based on the change location
     * checkbox state (call when it is toggled).
     */
    private void updateLocationEnabled() {
        // JComponent.setEnabled on a panel does not reach its children. The radios are therefore
        // switched one by one, and updateSightingSource handles the combos and the spinner.
        boolean enable = changeLocationCheck.isSelected();
        locationPanel.setEnabled(enable);
        sightingsFromLocationRadio.setEnabled(enable);
        sightingsFromCheckpointRadio.setEnabled(enable);
        updateSightingSource();
    }
    
    private void changeCompetitorCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_changeCompetitorCheckActionPerformed
        updateCompetitorEnabled();
    }//GEN-LAST:event_changeCompetitorCheckActionPerformed

    /**
     * Update enabled state of competitor panel based on the change competitor
     * checkbox state (call when it is toggled).
     */
    private void updateCompetitorEnabled() {
        // The same pattern as the location group: the panel, then both radios, then
        // updateCompetitorSource for the combo and spinner.
        boolean enable = changeCompetitorCheck.isSelected();
        competitorPanel.setEnabled(enable);
        competitorRadio.setEnabled(enable);
        competitorNumRadio.setEnabled(enable);
        updateCompetitorSource();
    }
    
    private void changeActualTimeCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_changeActualTimeCheckActionPerformed
        updateActualTimeEnabled();
    }//GEN-LAST:event_changeActualTimeCheckActionPerformed

    /**
     * Update enabled state of actual sighting time panel based on the change
     * actual time checkbox  state (call when it is toggled).
     */
    private void updateActualTimeEnabled() {
        // A single picker, so no source update is needed as in the location and competitor groups.
        boolean enable = changeActualTimeCheck.isSelected();
        actualTimePanel.setEnabled(enable);
        actualTimeField.setEnabled(enable);
    }
    
    private void changeReportCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_changeReportCheckActionPerformed
        updateReportEnabled();
    }//GEN-LAST:event_changeReportCheckActionPerformed

    /**
     * Update enabled state of reported status and time panel based on the
     * change reported status checkbox state (call this when it is toggled).
     */
    private void updateReportEnabled() {
        // The reported-time picker follows the change checkbox here, not the "Is Sent" state;
        // reportedCheckActionPerformed adjusts it when that box is clicked.
        boolean enable = changeReportCheck.isSelected();
        reportStatusPanel.setEnabled(enable);
        reportedCheck.setEnabled(enable);
        reportedTimeField.setEnabled(enable);
    }
    
    private void changeCommentCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_changeCommentCheckActionPerformed
        updateCommentEnabled();
    }//GEN-LAST:event_changeCommentCheckActionPerformed

    /**
     * Update enabled state of sighting comment panel based on the change
     * comment checkbox state (call this when it is toggled).
     */
    private void updateCommentEnabled() {
        boolean enable = changeCommentCheck.isSelected();
        commentPanel.setEnabled(enable);
        // An empty comment field disabled here is still read only if its change checkbox is
        // ticked, so disabling it alone stores nothing.
        commentField.setEnabled(enable);
    }
    
    
    
    private void resetBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetBtnActionPerformed
        // Drops unapplied form edits by reloading the form from the table's entities. Nothing is
        // written.
        resetForm();
    }//GEN-LAST:event_resetBtnActionPerformed

    private void divisionsListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_divisionsListActionPerformed
        // With the filter ticked, rebuilds the checkpoint and competitor models for the division
        // now chosen. With it unticked, getDivision is null and the event-wide models are rebuilt.
        updateDivision();
    }//GEN-LAST:event_divisionsListActionPerformed

    private void filterDivisionCheckActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_filterDivisionCheckActionPerformed
        updateDivisionEnabled();
    }//GEN-LAST:event_filterDivisionCheckActionPerformed

    /**
     * Unticking the filter disables the combo and widens checkpoints and competitors to the whole
     * event. Ticking it limits them to the division shown in the combo.
     */
    private void updateDivisionEnabled() {
        divisionsList.setEnabled(filterDivisionCheck.isSelected());
        updateDivision();
    }

    /**
     * Check the entry (throw an exception if user input needs to be corrected)
     * and apply changes to the mutable sighting object.
     * @param msgt Mutable sighting to apply changes to.
     * @throws VerifyError User input needs to be corrected
     */
    private void checkAndApplyChanges(AbstractMutableSighting msgt)
            throws VerifyError {
       
        // Each group is written only when its change checkbox is ticked, so unticked fields keep
        // each row's own value. With change location ticked but neither source radio selected, no
        // location field is written.
        if (changeLocationCheck.isSelected()) {
            // if change location is enabled
            if (sightingsFromLocationRadio.isSelected()) {
                // sighting from a location, with an optional checkpoint number
                AbstractLocation loc = locModel.getSelectedEntity(locationsList);
                // A spinner value of 0 means "no checkpoint number", matching setSightingSource,
                // which puts 0 there when none is known. Example: location L with the spinner at 3
                // stores L and number 3; at 0 it stores L and clears the checkpoint.
                int cptNum = checkpointNumField.getValue();
                
                if (loc == null) {
                    throw new VerifyError("A location must be selected.");
                }
                // apply location and checkpoint number regardless of its presence
                msgt.setLocation(loc);
                if (cptNum > 0)
                    msgt.setCheckpoint(cptNum);
                else
                    msgt.clearCheckpoint();
            } else if (sightingsFromCheckpointRadio.isSelected()) {
                AbstractCheckpoint cpt = cptModel.getSelectedEntity(checkpointsList);
                // The checkpoint also supplies the location, so the two stored fields come from
                // the same checkpoint.
                if (cpt == null) {
                    throw new VerifyError("A checkpoint must be selected.");
                }
                // get location of the checkpoint
                AbstractLocation loc = cpt.getLocation();
                // set both location and checkpoint
                msgt.setLocation(loc).setCheckpoint(cpt);
            }
        }
        
        // Unlike the location group, having no competitor radio selected clears the competitor,
        // which records the sighting as unidentified.
        if (changeCompetitorCheck.isSelected()) {
            // if change competitor is enabled
            if (competitorRadio.isSelected()) {
                // apply competitor
                AbstractCompetitor cmp = cmpModel.getSelectedEntity(competitorList);
                if (cmp == null)
                    throw new VerifyError("A competitor must be selected.");
                msgt.setCompetitor(cmp);
            } else if (competitorNumRadio.isSelected()) {
                // apply competitor number regardless of its presence
                int cmpNum = competitorNumField.getValue();
                // A spinner value of 0 clears the competitor rather than storing a number of 0.
                if (cmpNum > 0)
                    msgt.setCompetitor(cmpNum);
                else
                    msgt.clearCompetitor();
            } else {
                // apply unidentified sighting
                msgt.clearCompetitor();
            }
        }

        if (changeActualTimeCheck.isSelected()) {
            try {
                // The catch below shows that getValue can throw DateTimeParseException for text it
                // cannot read. That exception is turned into a VerifyError, so
                // okBtnActionPerformed shows it like any other input error.
                ZonedDateTime ts = actualTimeField.getValue();
                if (ts == null)
                    throw new VerifyError("The sighted date/time field is required.");
                msgt.setActualDateTime(ts);
            } catch (DateTimeParseException ex) {
                throw new VerifyError("The sighted date/time is not valid: " + ex.getMessage());
            }
        }

        if (changeReportCheck.isSelected()) {
            // A sent row requires a reported time. An unsent row has its reported time cleared, so
            // it never keeps one once this group is applied.
            if (reportedCheck.isSelected()) {
                try {
                    ZonedDateTime ts = reportedTimeField.getValue();
                    if (ts == null)
                        throw new VerifyError("The sighted date/time field is required for \"sent\" sightings.");
                    msgt.setReportedDateTime(ts);
                } catch (DateTimeParseException ex) {
                    throw new VerifyError("The reported date/time is not valid: " + ex.getMessage());
                }
                msgt.setIsSent(true);
            } else {
                msgt.setIsSent(false)
                    .clearReportedDateTime();
            }
        }

        if (changeCommentCheck.isSelected()) {
            String comment = commentField.getText();
            // Only an empty string clears the comment; whitespace-only text is stored as typed.
            if (comment.isEmpty())
                msgt.clearComment();
            else
                msgt.setComment(comment);
        }
    }

    /**
     * Get currently selected division, or null if none is selected or division
     * filter checkbox is unchecked.
     *
     * @return The currently selected division
     */
    private AbstractDivision getDivision() {
        // no division if its checkbox is disabled
        if (filterDivisionCheck.isSelected()) {
            return divModel.getSelectedEntity(divisionsList);
        }
        return null;
    }

    /**
     * Get the currently selected checkpoint if any.
     *
     * @return Selected checkpoint or null
     */
    private AbstractCheckpoint getCheckpoint() {
        // cptModel is null until the constructor's first setDivision call has built it.
        if (cptModel != null) {
            return cptModel.getSelectedEntity(checkpointsList);
        }
        return null;
    }

    /**
     * Get the currently selected competitor if any.
     *
     * @return Selected competitor or null
     */
    private AbstractCompetitor getCompetitor() {
        // cmpModel is null until the constructor's first setDivision call has built it.
        if (cmpModel != null) {
            return cmpModel.getSelectedEntity(competitorList);
        }
        return null;
    }

    /**
     * Update selected division and checkpoint/competitor models. To be called
     * then the filter division checkbox is toggled.
     */
    private void updateDivision() {
        // Passes null when the filter is unticked, which selects the event-wide models.
        setDivision(getDivision());
    }

    /**
     * Set selected division and checkpoint/competitor models. To be called
     * then the filter division checkbox is toggled, or the division is changed.
     *
     * @param div New division. When null, disable div filter, otherwise choose
     * specified division in the combobox.
     */
    private void setDivision(AbstractDivision div) {

        logger.log(Level.INFO, "Set division to {0}", div);
        
        // Selections are saved only from a model that reports isSubscribed. Otherwise the new
        // models are later given null as the selection to restore.
        boolean cmpSubscribed = false;
        boolean cptSubscribed = false;
        AbstractCompetitor cmp = null;
        AbstractCheckpoint cpt = null;

        // save currently selected checkpoint and competitor
        if (cmpModel != null && cmpModel.isSubscribed()) {
            cmpSubscribed = true;
            cmp = getCompetitor();
            logger.log(Level.FINE, "Clean up competitors model, selected {0}", cmp);
            // Unsubscribed before the model is replaced below. Its selection was read first, while
            // the combo still held it.
            cmpModel.unsubscribe();
        }
        if (cptModel != null && cptModel.isSubscribed()) {
            cptSubscribed = true;
            cpt = getCheckpoint();
            logger.log(Level.FINE, "Clean up checkpoints model, selected {0}", cpt);
            cptModel.unsubscribe();
        }

        // replace combo box moels
        if (div != null) {
            // set selected division in the list; with none the list keeps its choice
            logger.log(Level.FINEST, "Choose division {0} in list", div);
            // Selecting the division and ticking the filter keeps the combo and the checkbox in
            // step when the division comes from a sighting rather than from the user.
            divModel.setSelectedEntity(div, divisionsList);
            logger.log(Level.FINEST, "Enable division filter, replace models");
            filterDivisionCheck.setSelected(true);
            logger.log(Level.FINE, "Filter for division {0}", div);
            cptModel = new DivisionCheckpointsComboBoxModel(core.getDatabase().getCheckpointsTable(), div);
            cmpModel = new DivisionCompetitorsComboBoxModel(core.getDatabase().getCompetitorsTable(), div);
        } else {
            logger.log(Level.FINEST, "Disable division filter, replace models");
            // Event of the table's current first row, used when no division restricts the lists.
            AbstractEvent evt = sgtModel.getEntityAt(0).getEvent();
            logger.log(Level.FINE, "Filter for event {0}", evt);
            cptModel = new EventCheckpointsComboBoxModel(core.getDatabase().getCheckpointsTable(), evt);
            cmpModel = new EventCompetitorsComboBoxModel(core.getDatabase().getCompetitorsTable(), evt);
        }
        
        // init or reload is chosen by whether the replaced model was subscribed. On the
        // constructor's first call both flags are false, so both new models are reloaded.
        if (cmpSubscribed) {
            logger.log(Level.FINEST, "Re-subscribing competitors");
            cmpModel.init();
        } else {
            logger.log(Level.FINEST, "Reloading competitors");
            cmpModel.reload();
        }
        if (cptSubscribed) {
            logger.log(Level.FINEST, "Re-subscribing checkpoints");
            cptModel.init();
        } else {
            logger.log(Level.FINEST, "Reloading checkpoints");
            cptModel.reload();
        }

        logger.log(Level.FINEST, "Subscribing models");
        // Installed after init or reload, so each combo receives a model that has already been set
        // up.
        competitorList.setModel(cmpModel);
        checkpointsList.setModel(cptModel);

        // reset selection
        logger.log(Level.FINE, "Re-choosing entities cmp={0} cpt={1}", new Object[] {cmp,cpt});
        // Restores the checkpoint and competitor saved above by handing the same entities to the
        // new models.
        cmpModel.setSelectedEntity(cmp, competitorList);
        cptModel.setSelectedEntity(cpt, checkpointsList);
    }

    private void updateCompetitorSource() {
        
        logger.log(Level.FINEST, "Update competitor source");
        
        // The combo and the spinner are each enabled only when the change checkbox and their own
        // radio are both selected. With no competitor radio selected, both stay disabled.
        boolean enableAll = changeCompetitorCheck.isSelected();

        competitorList.setEnabled(enableAll && competitorRadio.isSelected());
        competitorNumField.setEnabled(enableAll && competitorNumRadio.isSelected());
    }
 
    /**
     * Enable/disable widgets based on current sighting source.
     */
    private void updateSightingSource() {
        logger.log(Level.FINEST, "Update sighting source");
        
        // Example: with change location ticked and the checkpoint radio chosen, only
        // checkpointsList is enabled. The location combo and the checkpoint-number spinner are
        // disabled but keep their values.
        boolean enableAll = changeLocationCheck.isSelected();
        boolean enableLoc = enableAll && sightingsFromLocationRadio.isSelected();
        boolean enableCpt = enableAll && sightingsFromCheckpointRadio.isSelected();

        locationsList.setEnabled(enableLoc);
        checkpointNumField.setEnabled(enableLoc);
        checkpointsList.setEnabled(enableCpt);
    }

    private void setSightingSource(AbstractLocation loc) {
        // A location given without a checkpoint number, so the spinner is reset to 0.
        setSightingSource(loc, null);
    }
    
    /**
     * Set sightings source from specified location. Also set the timezone from
     * this location.
     *
     * @param loc Location, or null to do nothing.
     * @param cptNum Checkpoint number, or null to clear it.
     */
    private void setSightingSource(AbstractLocation loc, Integer cptNum) {
        logger.log(Level.FINEST, "Set sighting source to {0} [checkpoint# {1}]", new Object[] {loc,cptNum});
        
        // The combo is updated even for null. The radio, time zones and spinner change only when a
        // location is given.
        locModel.setSelectedEntity(loc, locationsList);
        if (loc != null) {
            // select sightings from this location
            sightingsFromLocationRadio.setSelected(true);

            // Both pickers take the location's effective zone, so the actual and reported times of
            // the form use the same zone.
            actualTimeField.setZoneId(loc.getEffectiveTZ());
            reportedTimeField.setZoneId(loc.getEffectiveTZ());

            if (cptNum != null) {
                logger.log(Level.FINEST, "Set sighting checkpoint number to {0}", cptNum);
                checkpointNumField.setValue(cptNum);
            } else {
                checkpointNumField.setValue(0);
            }

            updateSightingSource();
        }
    }

    /**
     * Set sightings source from specified checkpoint. Also set the timezone
     * from this checkpoint.
     *
     * @param cpt Checkpoint, or null to do nothing.
     */
    private void setSightingSource(AbstractCheckpoint cpt) {
        logger.log(Level.FINEST, "Set sighting source to {0}", cpt);
        
        // The combo is updated even for null. The radio and time zones change only when a
        // checkpoint is given, and the location combo keeps its value.
        cptModel.setSelectedEntity(cpt, checkpointsList);
        if (cpt != null) {
            // select sightings from this checkpoint
            sightingsFromCheckpointRadio.setSelected(true);

            actualTimeField.setZoneId(cpt.getEffectiveTZ());
            reportedTimeField.setZoneId(cpt.getEffectiveTZ());

            updateSightingSource();
        }
    }

    /**
     * Set sightings competitor from specified competitor.
     *
     * @param cmp Competitor, or null to do nothing.
     */
    private void setCompetitor(AbstractCompetitor cmp) {
        logger.log(Level.FINEST, "Set sighting competitor to {0}", cmp);
        
        // The number spinner is zeroed when a competitor entity is chosen. If the user later
        // switches to the number radio, it starts at 0, which OK treats as "no competitor".
        cmpModel.setSelectedEntity(cmp, competitorList);
        if (cmp != null) {
            competitorNumField.setValue(0);

            // empty the competitor number field, choose competitor in the combo box
            competitorRadio.setSelected(true);

            updateCompetitorSource();
        }
    }

    /**
     * Set sightings competitor number.
     *
     * @param cmpNum Competitor number
     */
    private void setCompetitor(Integer cmpNum) {
        logger.log(Level.FINEST, "Set sighting competitor to #{0}", cmpNum);
        
        // With null, the radio is left as it is and only the spinner is zeroed.
        if (cmpNum != null) {
            competitorNumRadio.setSelected(true);
            competitorNumField.setValue(cmpNum);
        } else {
            competitorNumField.setValue(0);
        }

        // Runs in both cases, so the combo and spinner follow the radios.
        updateCompetitorSource();
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private DateTimePicker actualTimeField;
    private javax.swing.JPanel actualTimePanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelBtn;
    private javax.swing.JCheckBox changeActualTimeCheck;
    private javax.swing.JCheckBox changeCommentCheck;
    private javax.swing.JCheckBox changeCompetitorCheck;
    private javax.swing.JCheckBox changeLocationCheck;
    private javax.swing.JCheckBox changeReportCheck;
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner checkpointNumField;
    private javax.swing.JLabel checkpointNumLabel;
    private javax.swing.JComboBox<String> checkpointsList;
    private javax.swing.JTextField commentField;
    private javax.swing.JPanel commentPanel;
    private javax.swing.ButtonGroup competitorIdentGroup;
    private javax.swing.JComboBox<String> competitorList;
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner competitorNumField;
    private javax.swing.JRadioButton competitorNumRadio;
    private javax.swing.JPanel competitorPanel;
    private javax.swing.JRadioButton competitorRadio;
    private javax.swing.JComboBox<String> divisionsList;
    private javax.swing.JCheckBox filterDivisionCheck;
    private javax.swing.JPanel formPanel;
    private javax.swing.JPanel locationPanel;
    private javax.swing.JComboBox<String> locationsList;
    private javax.swing.JButton okBtn;
    private javax.swing.JPanel reportStatusPanel;
    private javax.swing.JCheckBox reportedCheck;
    private DateTimePicker reportedTimeField;
    private javax.swing.JButton resetBtn;
    private javax.swing.JSplitPane rootSplitPane;
    private javax.swing.ButtonGroup sightingSrcGroup;
    private javax.swing.JRadioButton sightingsFromCheckpointRadio;
    private javax.swing.JRadioButton sightingsFromLocationRadio;
    private javax.swing.JScrollPane sightingsPane;
    private javax.swing.JTable sightingsTable;
    // End of variables declaration//GEN-END:variables
}
