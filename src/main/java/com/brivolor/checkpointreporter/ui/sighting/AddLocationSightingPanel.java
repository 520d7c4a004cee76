package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.CompetitorIdentifier;
import com.brivolor.checkpointreporter.core.TimeHelper;
import com.brivolor.checkpointreporter.core.TimeSource;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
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
import com.brivolor.checkpointreporter.ui.EntityView;
import com.brivolor.checkpointreporter.ui.checkpoint.EventCheckpointsComboBoxModel;
import com.brivolor.checkpointreporter.ui.components.TouchNumericPad;
import com.brivolor.checkpointreporter.ui.components.TouchSpinner;
import com.brivolor.checkpointreporter.ui.location.LocationComboBoxModel;

import java.time.DateTimeException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Panel to manually add sightings at a given location. Eventually you can add a
 * certain checkpoint to link this to, but usually checkpoints should be linked
 * automatically.
 */
public class AddLocationSightingPanel extends javax.swing.JPanel implements EntityView, EntityNavigator {
    /**
     * Maximum number of milliseconds into the future that would still be
     * considered okay. Five minutes.
     */
    public static final int MAX_TIME_FUTURE_MS = 300000;
    /**
     * Global logging facility.
     */
    private static final Logger logger = Logger.getLogger(AddLocationSightingPanel.class.getCanonicalName());
    /**
     * Panel containing the buttons.
     */
    private javax.swing.JPanel buttonPanel;
    /**
     * Checkpoint Number Spinner.
     */
    private TouchSpinner checkpointNumField;
    /**
     * Label for Checkpoint Number.
     */
    private javax.swing.JLabel checkpointNumLabel;
    /**
     * Dropdown box to select a checkpoint to add sightings to.
     */
    private javax.swing.JComboBox<String> checkpointsList;
    /**
     * Field for comments attached to the sighting.
     */
    private javax.swing.JTextField commentField;
    /**
     * Label for comment field.
     */
    private javax.swing.JLabel commentLabel;
    /**
     * Label for competitor number.
     */
    private javax.swing.JLabel competitorNumberLabel;
    /**
     * Input pad for competitor number.
     */
    private TouchNumericPad competitorNumberPad;
    /**
     * Label with formatted date of chosen timestamp.
     */
    private javax.swing.JLabel dateLabel;
    /**
     * Caption text for date label.
     */
    private javax.swing.JLabel dateTextLabel;
    /**
     * Button for deleting selected sightings.
     */
    private javax.swing.JButton deleteSightingBtn;
    /**
     * Daylight savings time check box.
     */
    private javax.swing.JCheckBox dstCheck;
    /**
     * Button for editing selected sightings.
     */
    private javax.swing.JButton editSightingBtn;
    /**
     * Button for jumping to checkpoint.
     */
    private javax.swing.JButton goToCheckpointBtn;
    /**
     * Button for jumping to competitor.
     */
    private javax.swing.JButton goToCompetitor;
    /**
     * Button for jumping to location.
     */
    private javax.swing.JButton goToLocationBtn;
    /**
     * Dropdown box to select a location to add sightings to.
     */
    private javax.swing.JComboBox<String> locationsList;
    /**
     * Special option: Use sighting source checkpoint.
     */
    private javax.swing.JRadioButton sightingsFromCheckpointRadio;
    /**
     * Special option: Use sighting source location.
     */
    private javax.swing.JRadioButton sightingsFromLocationRadio;
    /**
     * Scroll pane for list of already recorded sightings.
     */
    private javax.swing.JScrollPane sightingsPane;
    /**
     * List of already recorded sightings.
     */
    private javax.swing.JTable sightingsTable;
    /**
     * Grouping for mutual exclusive simple sighting source options.
     */
    private javax.swing.ButtonGroup sourceRadioGroup;
    /**
     * Input field for time of sighting: Given time.
     */
    private javax.swing.JFormattedTextField timeField;
    /**
     * Special option: Use time given in the timeField.
     */
    private javax.swing.JRadioButton timeGivenRadio;
    /**
     * Special option: Use current time.
     */
    private javax.swing.JRadioButton timeNowRadio;
    /**
     * Grouping for mutual exclusive simple time source options.
     */
    private javax.swing.ButtonGroup timeRadioGroup;
    /**
     * Caption text for time label.
     */
    private javax.swing.JLabel timeTextLabel;

    /**
     * Chosen date for sightings.
     */
    private ZonedDateTime chosenDateTime;

    /**
     * Model for location selection combo box.
     */
    private final LocationComboBoxModel locModel;
    /**
     * Model for checkpoint selection combo box.
     */
    private final EventCheckpointsComboBoxModel cptModel;
    /**
     * Currently chosen checkpoint.
     */
    private AbstractCheckpoint cpt;
    /**
     * Currently chosen location.
     */
    private AbstractLocation loc;
    /**
     * Helper to find competitors by number.
     */
    private CompetitorIdentifier cmpIdent;
    /**
     * Model for sighting table.
     */
    private BaseSightingsTableModel<?> sgtModel;
    /**
     * Link to the main frame of the application
     */
    private final CheckpointReporter core;

    /**
     * Create a new panel for adding new sightings at the given location.
     *
     * @param core core instance
     * @param loc location for the sighting
     */
    public AddLocationSightingPanel(CheckpointReporter core, AbstractLocation loc) {
        this(core, loc, null);
    }

    /**
     * Create a new panel for adding new sightings at the given checkpoint
     * location. The sightings are later related to the given checkpoint.
     *
     * @param core core instance
     * @param cpt checkpoint for the sighting
     */
    public AddLocationSightingPanel(CheckpointReporter core, AbstractCheckpoint cpt) {
        this(core, cpt.getLocation(), cpt);
    }

    /**
     * Create a new panel for adding new sightings, either at the given location
     * or at the given checkpoint location. In the later case, checkpoint is
     * linked appropriately.
     *
     * @param core core instance
     * @param loc location for the sighting
     * @param cpt optional checkpoint for the sighting
     */
    private AddLocationSightingPanel(CheckpointReporter core, AbstractLocation loc, AbstractCheckpoint cpt) {
        this.core = core;
        this.loc = loc;
        this.cpt = null;
        initComponents();
        ((javax.swing.text.DateFormatter) timeField.getFormatter()).setOverwriteMode(true);
        Database db = core.getDatabase();
        // Enable and disable based on current radio selection
        checkpointsList.setEnabled(sightingsFromCheckpointRadio.isSelected());
        locationsList.setEnabled(sightingsFromLocationRadio.isSelected());
        AbstractEvent evt = loc.getEvent();
        cptModel = new EventCheckpointsComboBoxModel(db.getCheckpointsTable(), evt);
        checkpointsList.setModel(cptModel);
        locModel = new LocationComboBoxModel(db.getLocationsTable(), evt);
        locationsList.setModel(locModel);
        if (cpt != null) {
            setSightingSource(cpt);
        } else {
            setSightingSource(this.loc);
        }
    }

    @Override
    public BaseEntity<?> getEntity() {
        if (cpt != null) {
            return cpt;
        } else {
            return loc;
        }
    }

    // Entity resolvers
    @Override
    public AbstractEvent getRelatedEvent() {
        return getEntity().getEvent();
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        if (cpt != null) {
            return cpt.getDivision();
        }
        return null;
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        if (cpt != null) {
            return cpt.getLocation();
        } else {
            return loc;
        }
    }

    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        // Get the selected sightings for navigation
        List<AbstractSighting> sgts = sgtModel.getSelectedEntities(sightingsTable);
        // If none are selected, use all possible options
        if (sgts.isEmpty()) {
            sgts = sgtModel.getEntities();
        }
        // Return the first found competitor
        for (AbstractSighting sgt : sgts) {
            if (sgt.getCompetitorId() != null) {
                return sgt.getCompetitor();
            }
        }
        // If none was found, return null
        return null;
    }

    @Override
    public AbstractStage getRelatedStage() {
        AbstractCheckpoint cpt = getRelatedCheckpoint();
        if (cpt != null) {
            return cpt.getStage();
        }
        return null;
    }

    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        // Get the selected sightings for navigation
        List<AbstractSighting> sgts = sgtModel.getSelectedEntities(sightingsTable);
        // If none are selected, use all possible options
        if (sgts.isEmpty()) {
            sgts = sgtModel.getEntities();
        }
        // Return the first found checkpoint
        for (AbstractSighting sgt : sgts) {
            if (sgt.getCheckpointId() != null) {
                return sgt.getCheckpoint();
            }
        }
        // If none was found, return the checkpoint or null
        return cpt;
    }

    @Override
    public void subscribe() {
        logger.log(Level.FINEST, "Subscribing to all entities");
        AbstractCheckpoint cpt = this.cpt;
        locModel.init();
        // Try resetting the model to current data to avoid seemingly lost selection
        locModel.setSelectedEntity(loc, locationsList);
        cptModel.init();
        // Try resetting the model to current data to avoid seemingly lost selection
        cptModel.setSelectedEntity(cpt, checkpointsList);
        if (cpt != null) {
            setSightingSource(cpt);
        } else {
            setSightingSource(loc);
        }
    }

    @Override
    public void unsubscribe() {
        logger.log(Level.FINEST, "Unsubscribing from all entities");
        locModel.unsubscribe();
        cptModel.unsubscribe();
        if (sgtModel != null) {
            sgtModel.unsubscribe();
        }
        // Unsubscribe from later registers
        unsubscribeSource();
    }

    @Override
    public void onDatabaseEvent(DatabaseEvent evt) {
        switch (evt.getRecType()) {
            case "UPDATE":
                if (cpt != null && evt.getNew().getId().equals(cpt.getId())) {
                    cpt = (AbstractCheckpoint) evt.getNew();
                    if (sgtModel instanceof CheckpointSightingsTableModel) {
                        ((CheckpointSightingsTableModel) sgtModel).setParent(cpt);
                    }
                } else if (evt.getNew().getId().equals(loc.getId())) {
                    loc = (AbstractLocation) evt.getNew();
                    if (sgtModel instanceof LocationSightingsTableModel) {
                        ((LocationSightingsTableModel) sgtModel).setParent(loc);
                    }
                }
                break;
            case "DELETE":
                if (cpt != null && evt.getOld().getId().equals(cpt.getId())) {
                    // Choose location of the checkpoint
                    setSightingSource(cpt.getLocation());
                } else if (evt.getOld().getId().equals(loc.getId())) {
                    // Choose the first available location
                    try {
                        for (AbstractLocation l : loc.getEvent().getLocations()) {
                            setSightingSource(l);
                            break;
                        }
                    } catch (com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Location got deleted, could not choose a new one!", ex);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Get a time source which would define the period-specific "now".
     *
     * @return reference timestamp for the period
     */
    public TimeSource getTimeSource() {
        return loc;
    }

    /**
     * Get the time now, respecting the starting time of the event.
     *
     * @return timestamp that is "now"
     */
    public ZonedDateTime getTimeNow() {
        return getTimeSource().getTime();
    }

    /**
     * Set the date/time used. Also sets the DST of the timezone in UI.
     *
     * @param ts new timestamp
     */
    public final void setDateTime(ZonedDateTime ts) {
        logger.log(Level.FINEST, "Set date/time {0}", ts);
        chosenDateTime = ts;
        dateLabel.setText(ts.toLocalDate().format(DateTimeFormatter.ISO_DATE));
        timeField.setText(ts.toLocalTime().format(DateTimeFormatter.ofPattern("HHmm")));
        dstCheck.setSelected(TimeHelper.isDST(ts));
    }

    /**
     * Get the date/time this panel is supposed to use for new sightings.
     *
     * @return timestamp for new sightings
     */
    public ZonedDateTime getDateTime() {
        if (timeGivenRadio.isSelected()) {
            return chosenDateTime;
        }
        if (timeNowRadio.isSelected()) {
            return getTimeNow();
        }
        return ZonedDateTime.now();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        sourceRadioGroup = new javax.swing.ButtonGroup();
        timeRadioGroup = new javax.swing.ButtonGroup();
        competitorNumberPad = new TouchNumericPad();
        sightingsPane = new javax.swing.JScrollPane();
        sightingsTable = new javax.swing.JTable();
        sightingsFromLocationRadio = new javax.swing.JRadioButton();
        locationsList = new javax.swing.JComboBox<>();
        sightingsFromCheckpointRadio = new javax.swing.JRadioButton();
        checkpointsList = new javax.swing.JComboBox<>();
        buttonPanel = new javax.swing.JPanel();
        deleteSightingBtn = new javax.swing.JButton();
        editSightingBtn = new javax.swing.JButton();
        goToLocationBtn = new javax.swing.JButton();
        goToCheckpointBtn = new javax.swing.JButton();
        goToCompetitor = new javax.swing.JButton();
        timeNowRadio = new javax.swing.JRadioButton();
        timeField = new javax.swing.JFormattedTextField();
        timeGivenRadio = new javax.swing.JRadioButton();
        dstCheck = new javax.swing.JCheckBox();
        dateLabel = new javax.swing.JLabel();
        commentLabel = new javax.swing.JLabel();
        commentField = new javax.swing.JTextField();
        dateTextLabel = new javax.swing.JLabel();
        timeTextLabel = new javax.swing.JLabel();
        competitorNumberLabel = new javax.swing.JLabel();
        checkpointNumLabel = new javax.swing.JLabel();
        checkpointNumField = new TouchSpinner();

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWeights = new double[] {0.125, 0.125, 0.125, 0.125, 0.125, 0.125, 0.125, 0.125};
        layout.rowWeights = new double[] {0.05, 0.05, 0.05, 0.05, 0.05, 0.60, 0.15};
        setLayout(layout);

        competitorNumberPad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                competitorNumberPadActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(competitorNumberPad, gridBagConstraints);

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
        sightingsTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sightingsPane.setViewportView(sightingsTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(sightingsPane, gridBagConstraints);

        sourceRadioGroup.add(sightingsFromLocationRadio);
        sightingsFromLocationRadio.setMnemonic('L');
        sightingsFromLocationRadio.setText("from Location");
        sightingsFromLocationRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sightingsFromLocationRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(sightingsFromLocationRadio, gridBagConstraints);

        locationsList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        locationsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                locationsListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(locationsList, gridBagConstraints);

        sourceRadioGroup.add(sightingsFromCheckpointRadio);
        sightingsFromCheckpointRadio.setMnemonic('K');
        sightingsFromCheckpointRadio.setText("from Checkpoint");
        sightingsFromCheckpointRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sightingsFromCheckpointRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(sightingsFromCheckpointRadio, gridBagConstraints);

        checkpointsList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        checkpointsList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkpointsListActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(checkpointsList, gridBagConstraints);

        deleteSightingBtn.setMnemonic('D');
        deleteSightingBtn.setText("Delete Sighting");
        deleteSightingBtn.setActionCommand("Delete Sightings");
        deleteSightingBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteSightingBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(deleteSightingBtn);

        editSightingBtn.setMnemonic('E');
        editSightingBtn.setText("Edit Sightings");
        editSightingBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editSightingBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(editSightingBtn);

        goToLocationBtn.setMnemonic('O');
        goToLocationBtn.setText("Go to Location");
        goToLocationBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goToLocationBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(goToLocationBtn);

        goToCheckpointBtn.setMnemonic('H');
        goToCheckpointBtn.setText("Go to Checkpoint");
        goToCheckpointBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goToCheckpointBtnActionPerformed(evt);
            }
        });
        buttonPanel.add(goToCheckpointBtn);

        goToCompetitor.setMnemonic('M');
        goToCompetitor.setText("Go to Competitor");
        goToCompetitor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goToCompetitorActionPerformed(evt);
            }
        });
        buttonPanel.add(goToCompetitor);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(buttonPanel, gridBagConstraints);

        timeRadioGroup.add(timeNowRadio);
        timeNowRadio.setMnemonic('N');
        timeNowRadio.setSelected(true);
        timeNowRadio.setText("Time Now");
        timeNowRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timeNowRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(timeNowRadio, gridBagConstraints);

        timeField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.DateFormatter(new java.text.SimpleDateFormat("HHmm"))));
        timeField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        timeField.setFont(timeField.getFont().deriveFont(timeField.getFont().getSize()+19f));
        timeField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                timeFieldFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                timeFieldFocusLost(evt);
            }
        });
        timeField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timeFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(timeField, gridBagConstraints);

        timeRadioGroup.add(timeGivenRadio);
        timeGivenRadio.setMnemonic('G');
        timeGivenRadio.setText("Time Given");
        timeGivenRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timeGivenRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(timeGivenRadio, gridBagConstraints);

        dstCheck.setMnemonic('D');
        dstCheck.setText("is DST");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(dstCheck, gridBagConstraints);

        dateLabel.setFont(dateLabel.getFont().deriveFont(dateLabel.getFont().getSize()+19f));
        dateLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dateLabel.setText("YYYY-MM-DD");
        dateLabel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(dateLabel, gridBagConstraints);

        commentLabel.setDisplayedMnemonic('E');
        commentLabel.setLabelFor(commentField);
        commentLabel.setText("Comment:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(commentLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(commentField, gridBagConstraints);

        dateTextLabel.setText("Date");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        add(dateTextLabel, gridBagConstraints);

        timeTextLabel.setDisplayedMnemonic('T');
        timeTextLabel.setLabelFor(timeField);
        timeTextLabel.setText("Time");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        add(timeTextLabel, gridBagConstraints);

        competitorNumberLabel.setDisplayedMnemonic('C');
        competitorNumberLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        competitorNumberLabel.setLabelFor(competitorNumberPad);
        competitorNumberLabel.setText("Competitor #:");
        competitorNumberLabel.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(competitorNumberLabel, gridBagConstraints);

        checkpointNumLabel.setDisplayedMnemonic('P');
        checkpointNumLabel.setLabelFor(checkpointNumField);
        checkpointNumLabel.setText("Checkpoint No.:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        add(checkpointNumLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(checkpointNumField, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void timeGivenRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_timeGivenRadioActionPerformed
        updateTimeSource();
        timeField.requestFocusInWindow();
    }//GEN-LAST:event_timeGivenRadioActionPerformed

    private void sightingsFromLocationRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sightingsFromLocationRadioActionPerformed
        updateSightingSource();
        setSightingSource(locModel.getSelectedEntity(locationsList));
    }//GEN-LAST:event_sightingsFromLocationRadioActionPerformed

    private void sightingsFromCheckpointRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sightingsFromCheckpointRadioActionPerformed
        updateSightingSource();
        setSightingSource(cptModel.getSelectedEntity(checkpointsList));
        checkpointsList.requestFocusInWindow();
    }//GEN-LAST:event_sightingsFromCheckpointRadioActionPerformed

    private void timeNowRadioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_timeNowRadioActionPerformed
        updateTimeSource();
    }//GEN-LAST:event_timeNowRadioActionPerformed

    private void timeFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_timeFieldActionPerformed
        updateChosenDate();
        competitorNumberPad.requestFocusInWindow();
    }//GEN-LAST:event_timeFieldActionPerformed

    private void timeFieldFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_timeFieldFocusGained
        timeField.setSelectionStart(0);
        timeField.setSelectionEnd(0);
    }//GEN-LAST:event_timeFieldFocusGained

    private void locationsListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_locationsListActionPerformed
        setSightingSource(locModel.getSelectedEntity(locationsList));
        // Set focus here, since chained model updates would remove it.
        locationsList.requestFocusInWindow();
    }//GEN-LAST:event_locationsListActionPerformed

    private void checkpointsListActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkpointsListActionPerformed
        setSightingSource(cptModel.getSelectedEntity(checkpointsList));
    }//GEN-LAST:event_checkpointsListActionPerformed

    private void competitorNumberPadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_competitorNumberPadActionPerformed
        
        int cmpNum = competitorNumberPad.getValue();
        int cptNum = checkpointNumField.getValue();
        competitorNumberPad.clear();
        logger.log(Level.FINEST, "Record sighting of {0}", cmpNum);
        // Try to resolve competitor by number
        AbstractCompetitor cmp = cmpIdent.resolve(cmpNum);
        
        // Create the sighting
        AbstractMutableSighting msgt = loc.addSighting()
                .setActualDateTime(getDateTime())
                .setIsSent(false);
        if (!commentField.getText().isEmpty()) {
            msgt.setComment(commentField.getText());
        }
        
        // Set relations
        if (cmp != null) {
            msgt.setCompetitor(cmp);
        } else {
            msgt.setCompetitor(cmpNum);
        }
        if (cpt != null) {
            msgt.setCheckpoint(cpt);
        } else if (cptNum > 0) {
            msgt.setCheckpoint(cptNum);
        }
        
        // Try to commit
        try {
            msgt.commit();
        } catch (DatabaseException ex) {
            logger.log(Level.SEVERE, "Failed to commit sighting", ex);
            JOptionPane.showMessageDialog(this,
                    "Failed to commit the sighting: " + ex.getMessage(),
                    "Failed to commit the sighting",
                    JOptionPane.ERROR_MESSAGE);
        }
        competitorNumberPad.requestFocusInWindow();
    }//GEN-LAST:event_competitorNumberPadActionPerformed

    private void deleteSightingBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteSightingBtnActionPerformed
        List<AbstractSighting> selected = sgtModel.getSelectedEntities(sightingsTable);
        for (AbstractSighting sgt : selected) {
            try {
                sgt.delete();
            } catch (DatabaseException ex) {
                logger.log(Level.SEVERE, "Failed to delete sighting " + sgt.toString(), ex);
                JOptionPane.showMessageDialog(this,
                        "Failed to delete the sighting: " + ex.getMessage()
                        + "\nAborting delete here.",
                        "Failed to delete the sighting",
                        JOptionPane.ERROR_MESSAGE);
                break;
            }
        }
        sgtModel.reload();
    }//GEN-LAST:event_deleteSightingBtnActionPerformed

    private void editSightingBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editSightingBtnActionPerformed
        List<AbstractSighting> selected = sgtModel.getSelectedEntities(sightingsTable);
        if (selected.size() > 1) {
            ArrayList<EntityReference> list = new ArrayList<>(selected.size());
            list.addAll(selected);
            core.massEditSightings(list, (e) -> {
                core.showPanel(this);
            });
        } else if (!selected.isEmpty()) {
            core.editEntity(selected.get(0), (e) -> {
                core.showPanel(this);
            });
        }
    }//GEN-LAST:event_editSightingBtnActionPerformed

    private void goToLocationBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_goToLocationBtnActionPerformed
        // Get the selected sightings for navigation
        List<AbstractSighting> selected = sgtModel.getSelectedEntities(sightingsTable);
        logger.log(Level.FINEST, "Go to location selected, {0} entities", selected.size());
        if (!selected.isEmpty()) {
            // Only go to first
            AbstractSighting sgt = selected.get(0);
            // Get the related location
            AbstractLocation loc = sgt.getLocation();
            logger.log(Level.FINEST, "Sighting: {0} → Location: {1}", new Object[]{sgt, loc});
            core.showEntity(loc);
        }
    }//GEN-LAST:event_goToLocationBtnActionPerformed

    private void goToCheckpointBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_goToCheckpointBtnActionPerformed
        // Get the selected sightings for navigation
        List<AbstractSighting> selected = sgtModel.getSelectedEntities(sightingsTable);
        logger.log(Level.FINEST, "Go to checkpoint selected, {0} entities", selected.size());
        if (!selected.isEmpty()) {
            // Only go to first found
            for (AbstractSighting sgt : selected) {
                // Get the related checkpoint
                AbstractCheckpoint cpt = sgt.getCheckpoint();
                logger.log(Level.FINEST, "Sighting: {0} → Checkpoint: {1}", new Object[]{sgt, cpt});
                if (cpt != null) {
                    core.showEntity(cpt);
                    break;
                }
            }
        }
    }//GEN-LAST:event_goToCheckpointBtnActionPerformed

    private void goToCompetitorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_goToCompetitorActionPerformed
        // Get the selected sightings for navigation
        List<AbstractSighting> selected = sgtModel.getSelectedEntities(sightingsTable);
        logger.log(Level.FINEST, "Go to competitor selected, {0} entities", selected.size());
        if (!selected.isEmpty()) {
            // Only go to first found
            for (AbstractSighting sgt : selected) {
                // Get the related competitor
                AbstractCompetitor cmp = sgt.getCompetitor();
                logger.log(Level.FINEST, "Sighting: {0} → Competitor: {1}", new Object[]{sgt, cmp});
                if (cmp != null) {
                    core.showEntity(cmp);
                    break;
                }
            }
        }
    }//GEN-LAST:event_goToCompetitorActionPerformed

    private void timeFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_timeFieldFocusLost
        updateChosenDate();
    }//GEN-LAST:event_timeFieldFocusLost

    /**
     * Update the chosen timestamp according to the value in the timeField.
     * Generates timestamp based on the current timestamp and the chosen time.
     */
    private void updateChosenDate() {
        // Read the user input
        String timeStr = timeField.getText();
        logger.log(Level.FINEST, "User chosen time (raw): {0}", timeStr);
        if (timeStr.length() != 4) {
            // Invalid time
            return;
        }
        
        // Get current date for local interpretation
        ZonedDateTime now = getTimeNow();
        
        TimeSource src = getTimeSource();
        // Create timestamp from that
        ZonedDateTime ts;
        try {
            ts = src.getTime(
                now.getYear(),
                now.getMonthValue(),
                now.getDayOfMonth(),
                Integer.parseInt(timeStr.substring(0, 2)),
                Integer.parseInt(timeStr.substring(2, 4)),
                // seconds and nanoseconds
                0, 0,
                dstCheck.isSelected());
        } catch (NumberFormatException | DateTimeException ex) {
            // Invalid time
            return;
        }
        logger.log(Level.FINEST, "User time with date: {0}", ts);
        
        // Ensure to not have future date. If so, assume that we mean one day earlier.
        if (ts.toInstant().toEpochMilli() - now.toInstant().toEpochMilli() > MAX_TIME_FUTURE_MS) {
            ts = ts.minusDays(1);
        }
        logger.log(Level.FINEST, "Adjusted user date/time: {0}", ts);
        
        setDateTime(ts);
    }

    /**
     * Update the time source according to the chosen radio button / input time.
     */
    private void updateTimeSource() {
        logger.log(Level.FINEST, "Update time source");
        timeField.setEnabled(timeGivenRadio.isSelected());
        dstCheck.setEnabled(timeGivenRadio.isSelected());
        setDateTime(getTimeNow());
    }

    /**
     * Update the controls depending on the selected sighting source.
     */
    private void updateSightingSource() {
        logger.log(Level.FINEST, "Update sighting source");
        locationsList.setEnabled(sightingsFromLocationRadio.isSelected());
        checkpointNumField.setEnabled(sightingsFromLocationRadio.isSelected());
        checkpointsList.setEnabled(sightingsFromCheckpointRadio.isSelected());
        updateTimeSource();
    }

    /**
     * Change the current location for new sightings.
     *
     * @param loc new location to attach the sightings to
     */
    private void setSightingSource(AbstractLocation loc) {
        logger.log(Level.FINEST, "Set sighting source to {0}", loc);
        if (loc != null) {
            unsubscribeSource();
            this.loc = loc;
            cpt = null;
            logger.log(Level.FINEST, "Source loc={0} cpt={1}", new Object[]{this.loc, cpt});
            cmpIdent = CompetitorIdentifier.fromLocation(loc);
            locModel.setSelectedEntity(loc, locationsList);
            sightingsFromLocationRadio.setSelected(true);
            subscribeSource();
            updateSightingSource();
            core.setPanelTitle("Add Sightings: Location " + loc.getLabel());
        }
    }

    /**
     * Change the current checkpoint/location for new sightings.
     *
     * @param cpt new checkpoint to relate the sightings
     */
    private void setSightingSource(AbstractCheckpoint cpt) {
        logger.log(Level.FINEST, "Set sighting source to {0}", cpt);
        if (cpt != null) {
            unsubscribeSource();
            loc = cpt.getLocation();
            this.cpt = cpt;
            logger.log(Level.FINEST, "Source loc={0} cpt={1}", new Object[]{loc, this.cpt});
            cmpIdent = CompetitorIdentifier.fromCheckpoint(cpt);
            cptModel.setSelectedEntity(cpt, checkpointsList);
            sightingsFromCheckpointRadio.setSelected(true);
            subscribeSource();
            updateSightingSource();
            core.setPanelTitle("Add Sightings: Checkpoint " + cpt.getLabel());
        }
    }

    /**
     * Subscribe to the current data sources.
     */
    private void subscribeSource() {
        if (cpt != null) {
            logger.log(Level.FINEST, "Subscribe to {0}", cpt);
            // Subscribe to receive updates
            cpt.addDatabaseListener(this);
            // Set matching model
            setSightingsTableModel(new CheckpointSightingsTableModel(
                    cpt.getDatabase().getSightingsTable(),
                    cpt, true, false));
        } else if (loc != null) {
            logger.log(Level.FINEST, "Subscribe to {0}", loc);
            // Subscribe to receive updates
            loc.addDatabaseListener(this);
            // Set matching model
            setSightingsTableModel(new LocationSightingsTableModel(
                    loc.getDatabase().getSightingsTable(),
                    loc, true));
        }
    }

    /**
     * Unsubscribe from the current data sources.
     */
    private void unsubscribeSource() {
        if (cpt != null) {
            logger.log(Level.FINEST, "Unsubscribe from {0}", cpt);
            cpt.removeDatabaseListener(this);
        }
        if (loc != null) {
            logger.log(Level.FINEST, "Unsubscribe from {0}", loc);
            loc.removeDatabaseListener(this);
        }
    }

    /**
     * Change the sighting table model and dispose any old one.
     *
     * @param model new model to use for the sighting table
     */
    private void setSightingsTableModel(BaseSightingsTableModel<?> model) {
        // Dispose old models
        if (sgtModel != null) {
            logger.log(Level.FINEST, "Dispose of old model {0}", sgtModel);
            sgtModel.unsubscribe();
            sgtModel = null;
        }

        // Set new model
        if (model != null) {
            logger.log(Level.FINEST, "Set up new model {0}", model);
            sightingsTable.setModel(model);
            sgtModel = model;
            model.init();
        }
    }
}
