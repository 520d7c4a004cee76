/*
 * Shows one checkpoint in a tabbed Swing panel. It has a header with the checkpoint label and its
 * event / division / stage path, then three tabs: all sightings, unsent sightings with a
 * batch-reporting form, and competitors still to come. The constructor builds the generated
 * widgets and swaps in three table models bound to the checkpoint's database tables. subscribe()
 * must then be called to start the models and register for database events, and unsubscribe()
 * undoes both. Button handlers either hand work to the CheckpointReporter core (editing, bulk
 * adding, navigation) or change sightings and competitors directly through update()/commit() or
 * delete(). Database events replace the held checkpoint when they come from the checkpoints table,
 * and always refresh the header and the next-checkpoint hint.
 */
package com.brivolor.checkpointreporter.ui.checkpoint;

import com.brivolor.checkpointreporter.CheckpointReporter;
import com.brivolor.checkpointreporter.core.CompetitorIdentifier;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointsTable;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.DefaultButtonView;
import com.brivolor.checkpointreporter.ui.EntityNavigator;
import com.brivolor.checkpointreporter.ui.EntityView;
import com.brivolor.checkpointreporter.ui.MultiTabView;
import com.brivolor.checkpointreporter.ui.competitor.CheckpointCompetitorsToComeTableModel;
import com.brivolor.checkpointreporter.ui.sighting.CheckpointSightingsTableModel;

import java.awt.event.KeyEvent;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

/**
 * The checkpoint panel has three views: all sightings, unsent sightings, and
 * competitors-to-come.
 */
public class CheckpointPanel extends javax.swing.JPanel implements DatabaseEventListener, EntityNavigator, EntityView, MultiTabView, DefaultButtonView {

    /**
     * One logger is shared by every instance; handlers log routine steps at FINEST and the
     * batch-reporting steps at INFO.
     */
    private static final Logger logger = Logger.getLogger(CheckpointPanel.class.getCanonicalName());

    /**
     * These strings are both the tab titles given in initComponents and the keys used by
     * getCurrentTabLabel, setCurrentTabFromLabel and goToBtnActionPerformed, so renaming one
     * changes the visible title and the navigation key together.
     */
    public static final String TAB_ALL_SIGHTINGS = "All Sightings";
    public static final String TAB_UNSENT_SIGHTINGS = "Unsent Sightings";
    public static final String TAB_COMPETITORS_TO_COME = "Competitors To Come";

    /**
     * Creates new form CheckpointPanel
     */
    public CheckpointPanel(CheckpointReporter core, AbstractCheckpoint cpt) {
        // initComponents must run first, because every widget (the tabbed pane, tables and
        // spinners) is created there, and the mnemonic calls below look the tab panels up by
        // index.
        initComponents();
        // spinner defaults
        this.timeField.setValue(5);
        this.countField.setValue(5);

        this.core = core;
        // The checkpoints table and all three models come from the checkpoint's own database, so
        // the panel needs no separate database handle.
        Database db = cpt.getDatabase();
        this.cptTbl = db.getCheckpointsTable();

        // The same model class serves two tabs: the final flag false lists every sighting at this
        // checkpoint, true lists only unsent ones for the reporting form. Each replaces the
        // placeholder model set in initComponents.
        this.sgtModel = new CheckpointSightingsTableModel(db.getSightingsTable(), cpt, false);
        this.sightingsTable.setModel(this.sgtModel);
        this.sgtUnsentModel = new CheckpointSightingsTableModel(db.getSightingsTable(), cpt, true);
        this.unsentSightingsTable.setModel(this.sgtUnsentModel);
        this.cmpModel = new CheckpointCompetitorsToComeTableModel(db.getCompetitorsTable(),
                db.getSightingsTable(), cpt);
        this.competitorsTable.setModel(this.cmpModel);
        // indexOfComponent finds each tab by its panel rather than by a fixed index, so these S, U
        // and C mnemonics follow the panels even if tab order changes.
        this.checkpointTabs.setMnemonicAt(this.checkpointTabs.indexOfComponent(this.sightingsPanel), KeyEvent.VK_S);
        this.checkpointTabs.setMnemonicAt(this.checkpointTabs.indexOfComponent(this.unsentSightingsPanel), KeyEvent.VK_U);
        this.checkpointTabs.setMnemonicAt(this.checkpointTabs.indexOfComponent(this.competitorsToComePanel), KeyEvent.VK_C);
        // cpt is assigned just before update(), which reads the field to fill in the header; the
        // models above received the checkpoint as a constructor argument instead.
        this.cpt = cpt;
        this.update();
    }

    @Override
    public AbstractCheckpoint getEntity() {
        return cpt;
    }

    @Override
    public AbstractEvent getRelatedEvent() {
        // All related entities are read through getEntity(), so they follow the checkpoint that
        // onDatabaseEvent may have replaced.
        return this.getEntity().getEvent();
    }

    @Override
    public AbstractDivision getRelatedDivision() {
        return this.getEntity().getDivision();
    }

    @Override
    public AbstractLocation getRelatedLocation() {
        return this.getEntity().getLocation();
    }

    @Override
    public AbstractCompetitor getRelatedCompetitor() {
        // check all sightings/unsent table for a sighting that's had a competitor
        // assigned to it, and return that one
        List<AbstractSighting> sgts = null;
        // Only the two sightings tabs are searched; on the competitors-to-come tab no case
        // matches, sgts stays null and the method returns null.
        switch(this.getCurrentTabLabel()) {
        case TAB_ALL_SIGHTINGS:
            sgts = this.sgtModel.getSelectedEntities(this.sightingsTable);
            break;
        case TAB_UNSENT_SIGHTINGS:
            sgts = this.sgtUnsentModel.getSelectedEntities(this.unsentSightingsTable);
            break;
        }
        if(sgts != null) {
            // With several rows selected, the first selected sighting that has a competitor id
            // wins. An unidentified row selected ahead of an identified one is skipped, not
            // returned as null.
            for(AbstractSighting sgt : sgts) {
                // Checking the id skips sightings whose number has not been resolved to a
                // competitor, such as those identifyBtnActionPerformed could not match.
                if(sgt.getCompetitorId() != null) {
                    return sgt.getCompetitor();
                }
            }
        }
        return null;
    }

    @Override
    public AbstractStage getRelatedStage() {
        return this.getEntity().getStage();
    }

    @Override
    public AbstractCheckpoint getRelatedCheckpoint() {
        return this.getEntity();
    }
    

    @Override
    public void subscribe() {
        // Registers the panel with the checkpoint so onDatabaseEvent is called. The models' init
        // calls are made here rather than in the constructor and pair with their unsubscribe calls
        // in unsubscribe().
        this.cpt.addDatabaseListener(this);
        this.cmpModel.init();
        this.sgtModel.init();
        this.sgtUnsentModel.init();
    }

    @Override
    public void unsubscribe() {
        // Mirrors subscribe() call for call; calling one without the other leaves the panel or
        // some of its models still attached.
        if (this.cpt != null) this.cpt.removeDatabaseListener(this);
        this.cmpModel.unsubscribe();
        this.sgtModel.unsubscribe();
        this.sgtUnsentModel.unsubscribe();
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        // Listeners go straight onto the tabbed pane, so they fire when the selected tab changes;
        // the panel keeps no listener list of its own.
        this.checkpointTabs.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        this.checkpointTabs.removeChangeListener(l);
    }

    @Override
    public ChangeListener[] getChangeListeners() {
        return this.checkpointTabs.getChangeListeners();
    }

    @Override
    public JButton getDefaultButton() {
        // Add… is the default button only while the all-sightings panel is the selected tab; the
        // unsent and competitors tabs return null.
        if(this.checkpointTabs.getSelectedComponent() == this.sightingsPanel) {
            return this.addSightingBtn;
        } else {
            return null;
        }
    }

    @Override
    public void onDatabaseEvent(DatabaseEvent evt) {
        // The event's table is compared by identity with the checkpoints table fetched in the
        // constructor. Only those events supply a new checkpoint to hold. Events from other tables
        // just refresh, which also re-checks the next checkpoint with unsent sightings. If
        // getNew() gives null, update() skips its work.
        if(evt.getTable() == this.cptTbl) {
            this.cpt = (AbstractCheckpoint) evt.getNew();
        }
        this.update();
    }

    @Override
    public String getCurrentTabLabel() {
        // Returns the title of the selected tab verbatim, which is one of the TAB_ constants
        // because those are the only titles added in initComponents.
        return this.checkpointTabs.getTitleAt(this.checkpointTabs.getSelectedIndex());
    }

    @Override
    public void setCurrentTabFromLabel(String label) {
        // Only the two sightings tabs can be chosen by label; TAB_COMPETITORS_TO_COME and any
        // other string reach default and leave the current tab as it is.
        switch(label) {
            case TAB_ALL_SIGHTINGS:
                this.checkpointTabs.setSelectedComponent(this.sightingsPanel);
                break;
            case TAB_UNSENT_SIGHTINGS:
                this.checkpointTabs.setSelectedComponent(this.unsentSightingsPanel);
                break;
            default:
                break;
        }
    }

    private void update() {
        // Nothing is refreshed while cpt is null. The second header line joins event, division and
        // stage with slashes. For example, event Rally, division Open and stage label 2 give
        // "Rally / Open / 2".
        if(cpt != null) {
            logger.finest("Updating checkpoint");

            // Walks stage to division to event from the checkpoint; none of the links is checked,
            // so each must be non-null here.
            AbstractStage stg = cpt.getStage();
            AbstractDivision div = stg.getDivision();
            AbstractEvent evt = div.getEvent();

            String evtDivName = evt.getName() + " / " + div.getName() + " / " +  stg.getLabel();

            // setName sets the Swing component name, which is separate from the visible labels
            // below.
            this.setName("Checkpoint: " + cpt.getLabel());
            this.checkpointNumberLocationLabel.setText(cpt.getLabel());
            this.eventDivisionStageLabel.setText(evtDivName);
            this.updateNextCpt();
        }
    }

    private void updateNextCpt() {
        // The local cpt shadows the field and holds the next checkpoint after this one that still
        // has unsent sightings, as found by the core. When one exists, its label is shown and Go
        // To… is enabled; otherwise the field reads "No more to send." and the button is disabled.
        AbstractCheckpoint cpt = this.core.getNextCheckpointWithUnsentSightings(this.cpt);
        if(cpt != null) {
            this.goToBtn.setEnabled(true);
            this.nextCptField.setText(cpt.getLabel());
        } else {
            this.goToBtn.setEnabled(false);
            this.nextCptField.setText("No more to send.");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        checkpointTitlePane = new javax.swing.JPanel();
        checkpointNumberLocationLabel = new javax.swing.JLabel();
        eventDivisionStageLabel = new javax.swing.JLabel();
        checkpointButtonPanel = new javax.swing.JPanel();
        editCheckpointBtn = new javax.swing.JButton();
        deleteCheckpointBtn = new javax.swing.JButton();
        checkpointTabs = new javax.swing.JTabbedPane();
        sightingsPanel = new javax.swing.JPanel();
        sightingsPane = new javax.swing.JScrollPane();
        sightingsTable = new javax.swing.JTable();
        checkpointsCommandsPane = new javax.swing.JPanel();
        addSightingBtn = new javax.swing.JButton();
        editSightingBtn = new javax.swing.JButton();
        identifyBtn = new javax.swing.JButton();
        deleteSightingsBtn = new javax.swing.JButton();
        unsentSightingsPanel = new javax.swing.JPanel();
        unsentSightingsPane = new javax.swing.JScrollPane();
        unsentSightingsTable = new javax.swing.JTable();
        selectionPanel = new javax.swing.JPanel();
        countLabel = new javax.swing.JLabel();
        // countField and timeField are TouchSpinner widgets whose values
        // selectUnreportedBtnActionPerformed converts with Integer.valueOf.
        countField = new com.brivolor.checkpointreporter.ui.components.TouchSpinner();
        timeLabel = new javax.swing.JLabel();
        timeField = new com.brivolor.checkpointreporter.ui.components.TouchSpinner();
        minutesLabel = new javax.swing.JLabel();
        selectUnreportedBtn = new javax.swing.JButton();
        markReportedBtn = new javax.swing.JButton();
        reportTimeLabel = new javax.swing.JLabel();
        reportedTimeField = new javax.swing.JFormattedTextField();
        nextCptLabel = new javax.swing.JLabel();
        nextCptField = new javax.swing.JLabel();
        goToBtn = new javax.swing.JButton();
        competitorsToComePanel = new javax.swing.JPanel();
        competitorsPane = new javax.swing.JScrollPane();
        competitorsTable = new javax.swing.JTable();
        competitorsToComeButtonPanel = new javax.swing.JPanel();
        gotoCompetitorBtn = new javax.swing.JButton();
        addCompetitorBtn = new javax.swing.JButton();
        editCompetitorBtn = new javax.swing.JButton();
        deleteCompetitorBtn = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        java.awt.GridBagLayout checkpointTitlePaneLayout = new java.awt.GridBagLayout();
        checkpointTitlePaneLayout.columnWeights = new double[] {0.95, 0.05};
        checkpointTitlePaneLayout.rowWeights = new double[] {0.7, 0.3};
        checkpointTitlePane.setLayout(checkpointTitlePaneLayout);

        checkpointNumberLocationLabel.setFont(checkpointNumberLocationLabel.getFont().deriveFont(checkpointNumberLocationLabel.getFont().getSize()+8f));
        checkpointNumberLocationLabel.setText("Checkpoint Label"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        checkpointTitlePane.add(checkpointNumberLocationLabel, gridBagConstraints);
        checkpointNumberLocationLabel.getAccessibleContext().setAccessibleDescription("Name of the stage");

        eventDivisionStageLabel.setFont(eventDivisionStageLabel.getFont());
        eventDivisionStageLabel.setText("Event / Division"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        checkpointTitlePane.add(eventDivisionStageLabel, gridBagConstraints);

        editCheckpointBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/accessories-text-editor.png"))); // NOI18N
        editCheckpointBtn.setMnemonic('E');
        editCheckpointBtn.setToolTipText("");
        editCheckpointBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        editCheckpointBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCheckpointBtnActionPerformed(evt);
            }
        });
        checkpointButtonPanel.add(editCheckpointBtn);
        editCheckpointBtn.getAccessibleContext().setAccessibleDescription("Edit this division");

        deleteCheckpointBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/brivolor/checkpointreporter/ui/components/icons/adwaita_icon_theme_legacy/edit-delete.png"))); // NOI18N
        deleteCheckpointBtn.setMnemonic('D');
        deleteCheckpointBtn.setToolTipText("");
        deleteCheckpointBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        deleteCheckpointBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteCheckpointBtnActionPerformed(evt);
            }
        });
        checkpointButtonPanel.add(deleteCheckpointBtn);
        deleteCheckpointBtn.getAccessibleContext().setAccessibleDescription("Delete this division");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        checkpointTitlePane.add(checkpointButtonPanel, gridBagConstraints);

        add(checkpointTitlePane, java.awt.BorderLayout.NORTH);
        checkpointTitlePane.getAccessibleContext().setAccessibleName("Division name");

        sightingsPanel.setLayout(new java.awt.BorderLayout());

        // Placeholder four-column model; the constructor replaces it with sgtModel, so these
        // column names and types are not shown once construction finishes.
        sightingsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Number", "Actual Time", "Reported Time", "Sent?"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        sightingsTable.setRowHeight(30);
        sightingsTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sightingsTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        sightingsPane.setViewportView(sightingsTable);

        sightingsPanel.add(sightingsPane, java.awt.BorderLayout.CENTER);

        addSightingBtn.setMnemonic('A');
        addSightingBtn.setText("Add…"); // NOI18N
        addSightingBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addSightingBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(addSightingBtn);

        editSightingBtn.setMnemonic('T');
        editSightingBtn.setText("Edit…"); // NOI18N
        editSightingBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editSightingBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(editSightingBtn);

        identifyBtn.setMnemonic('I');
        identifyBtn.setText("Identify"); // NOI18N
        identifyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                identifyBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(identifyBtn);

        deleteSightingsBtn.setMnemonic('L');
        deleteSightingsBtn.setText("Delete"); // NOI18N
        deleteSightingsBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteSightingsBtnActionPerformed(evt);
            }
        });
        checkpointsCommandsPane.add(deleteSightingsBtn);

        sightingsPanel.add(checkpointsCommandsPane, java.awt.BorderLayout.SOUTH);

        // Tabs are added in the order all sightings, unsent sightings, competitors to come, each
        // titled by its TAB_ constant that getCurrentTabLabel hands back.
        checkpointTabs.addTab(TAB_ALL_SIGHTINGS, sightingsPanel);

        unsentSightingsPanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model, replaced by sgtUnsentModel in the constructor.
        unsentSightingsTable.setModel(new javax.swing.table.DefaultTableModel(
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
        unsentSightingsTable.setRowHeight(30);
        unsentSightingsPane.setViewportView(unsentSightingsTable);

        unsentSightingsPanel.add(unsentSightingsPane, java.awt.BorderLayout.CENTER);

        selectionPanel.setMinimumSize(new java.awt.Dimension(1042, 120));
        selectionPanel.setPreferredSize(new java.awt.Dimension(1042, 120));
        selectionPanel.setRequestFocusEnabled(false);

        java.awt.GridBagLayout selectionPanelLayout = new java.awt.GridBagLayout();
        selectionPanelLayout.columnWeights = new double[] {0.1, 0.2, 0.1, 0.2, 0.1, 0.3};
        selectionPanelLayout.rowWeights = new double[] {0.4, 0.3, 0.3};
        selectionPanel.setLayout(selectionPanelLayout);

        countLabel.setDisplayedMnemonic('N');
        countLabel.setText("Report the next"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        selectionPanel.add(countLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        selectionPanel.add(countField, gridBagConstraints);

        timeLabel.setDisplayedMnemonic('G');
        timeLabel.setText("sightings, grouping by"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        selectionPanel.add(timeLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        selectionPanel.add(timeField, gridBagConstraints);

        minutesLabel.setText("minutes."); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        selectionPanel.add(minutesLabel, gridBagConstraints);

        selectUnreportedBtn.setMnemonic('S');
        selectUnreportedBtn.setText("Select"); // NOI18N
        selectUnreportedBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectUnreportedBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        selectionPanel.add(selectUnreportedBtn, gridBagConstraints);

        markReportedBtn.setMnemonic('R');
        markReportedBtn.setText("Mark Reported"); // NOI18N
        // Mark Reported and the reported-time field start disabled and are enabled only by a
        // Select that finds unsent rows, so a batch has to be chosen before it can be marked.
        markReportedBtn.setEnabled(false);
        markReportedBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                markReportedBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        selectionPanel.add(markReportedBtn, gridBagConstraints);

        reportTimeLabel.setDisplayedMnemonic('T');
        reportTimeLabel.setText("Reported common time:"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        selectionPanel.add(reportTimeLabel, gridBagConstraints);

        // The handlers do not go through this formatter's value.
        // selectUnreportedBtnActionPerformed writes the field with setText, and
        // markReportedBtnActionPerformed parses getText with ISO_LOCAL_DATE_TIME.
        reportedTimeField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.InternationalFormatter(DateTimeFormatter.ISO_LOCAL_DATE_TIME.toFormat())));
        reportedTimeField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        reportedTimeField.setText("YYYY-MM-DDTHH:MM:SS"); // NOI18N
        reportedTimeField.setEnabled(false);
        reportedTimeField.setFont(reportedTimeField.getFont().deriveFont(reportedTimeField.getFont().getSize()+7f));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        selectionPanel.add(reportedTimeField, gridBagConstraints);

        nextCptLabel.setText("Next checkpoint with unreported sightings (press F9 to visit):"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        selectionPanel.add(nextCptLabel, gridBagConstraints);

        nextCptField.setFont(nextCptField.getFont().deriveFont(nextCptField.getFont().getSize()+7f));
        nextCptField.setText("Next Checkpoint"); // NOI18N
        nextCptField.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        selectionPanel.add(nextCptField, gridBagConstraints);

        goToBtn.setMnemonic('G');
        goToBtn.setText("Go To…"); // NOI18N
        goToBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goToBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        selectionPanel.add(goToBtn, gridBagConstraints);

        unsentSightingsPanel.add(selectionPanel, java.awt.BorderLayout.SOUTH);

        checkpointTabs.addTab(TAB_UNSENT_SIGHTINGS, unsentSightingsPanel);

        competitorsToComePanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model, replaced by cmpModel in the constructor.
        competitorsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Number", "Actual Time", "Reported Time", "Sent?"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        competitorsTable.setRowHeight(30);
        competitorsTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        competitorsPane.setViewportView(competitorsTable);

        competitorsToComePanel.add(competitorsPane, java.awt.BorderLayout.CENTER);

        gotoCompetitorBtn.setMnemonic('G');
        gotoCompetitorBtn.setText("Go To…"); // NOI18N
        gotoCompetitorBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gotoCompetitorBtnActionPerformed(evt);
            }
        });
        competitorsToComeButtonPanel.add(gotoCompetitorBtn);

        addCompetitorBtn.setMnemonic('A');
        addCompetitorBtn.setText("Add…"); // NOI18N
        addCompetitorBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addCompetitorBtnActionPerformed(evt);
            }
        });
        competitorsToComeButtonPanel.add(addCompetitorBtn);

        editCompetitorBtn.setMnemonic('T');
        editCompetitorBtn.setText("Edit…"); // NOI18N
        editCompetitorBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCompetitorBtnActionPerformed(evt);
            }
        });
        competitorsToComeButtonPanel.add(editCompetitorBtn);

        deleteCompetitorBtn.setMnemonic('L');
        deleteCompetitorBtn.setText("Delete"); // NOI18N
        deleteCompetitorBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteCompetitorBtnActionPerformed(evt);
            }
        });
        competitorsToComeButtonPanel.add(deleteCompetitorBtn);

        competitorsToComePanel.add(competitorsToComeButtonPanel, java.awt.BorderLayout.SOUTH);

        checkpointTabs.addTab(TAB_COMPETITORS_TO_COME, competitorsToComePanel);

        add(checkpointTabs, java.awt.BorderLayout.CENTER);
        checkpointTabs.getAccessibleContext().setAccessibleName("All sightings");
    }// </editor-fold>//GEN-END:initComponents

    private void editCheckpointBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editCheckpointBtnActionPerformed
        logger.finest("Edit division requested");
        // The checkpoint is handed to the core's editor; this panel changes nothing itself.
        this.core.editEntity(this.getEntity());
    }//GEN-LAST:event_editCheckpointBtnActionPerformed

    private void deleteCheckpointBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteCheckpointBtnActionPerformed
        logger.finest("Delete division requested");
        // Deletion happens only on YES. A DatabaseException is logged at SEVERE and shown to the
        // user with its message; on NO only a FINEST log entry is made.
        int res = JOptionPane.showConfirmDialog(this,
                "Delete this checkpoint? (This cannot be undone)",
                "Delete checkpoint",
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.QUESTION_MESSAGE);
        if(res == JOptionPane.YES_OPTION) {
            try {
                this.core.deleteEntity(this.getEntity());
            } catch (DatabaseException ex) {
                Logger.getLogger(CheckpointPanel.class.getName()).log(Level.SEVERE, "Failed to delete checkpoint per user request", ex);
                JOptionPane.showMessageDialog(this,
                        "Failed to delete the checkpoint:\n" + ex.getMessage(),
                        "Failed to delete the checkpoint",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            logger.finest("Deletion cancelled");
        }
    }//GEN-LAST:event_deleteCheckpointBtnActionPerformed

    private void addSightingBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addSightingBtnActionPerformed
        // Adding goes through the core's bulk-entry path for this checkpoint, even when the user
        // enters a single sighting.
        this.core.massAddSighting(this.getEntity());
    }//GEN-LAST:event_addSightingBtnActionPerformed

    private void editSightingBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editSightingBtnActionPerformed
        // Selection is read from the all-sightings table only. Two or more rows go to the bulk
        // editor, copied into a list of EntityReference because that is the element type it takes.
        // One row goes to the single-entity editor. No selection does nothing. Both callbacks
        // bring this panel back into view when editing ends.
        List<AbstractSighting> selected = this.sgtModel.getSelectedEntities(this.sightingsTable);
        if(selected.size() > 1) {
            ArrayList<EntityReference> list = new ArrayList<>(selected.size());
            list.addAll(selected);
            this.core.massEditSightings(list, (e) -> {
                this.core.showPanel(this);
            });
        } else if(!selected.isEmpty()) {
            this.core.editEntity(selected.get(0), (e) -> {
                this.core.showPanel(this);
            });
        }

    }//GEN-LAST:event_editSightingBtnActionPerformed

    private void deleteSightingsBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteSightingsBtnActionPerformed
        // Sightings are deleted one at a time in selection order. The first DatabaseException
        // shows an error and stops the loop, so earlier deletions stay done and later rows are
        // untouched. The model is reloaded in every case, so the table shows whatever was actually
        // deleted.
        List<AbstractSighting> selected = this.sgtModel.getSelectedEntities(this.sightingsTable);
        for(AbstractSighting sgt : selected) {
            try {
                sgt.delete();
            } catch (DatabaseException ex) {
                logger.log(Level.SEVERE, "Failed to delete sighting " + sgt.toString(), ex);
                JOptionPane.showMessageDialog(this,
                        "Failed to delete the sighting: " + ex.getMessage() + "\nAborting delete here.",
                        "Failed to delete the sighting", 
                        JOptionPane.ERROR_MESSAGE);
                break;
            }
            
        }
        this.sgtModel.reload();
    }//GEN-LAST:event_deleteSightingsBtnActionPerformed

    private void selectUnreportedBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectUnreportedBtnActionPerformed
        // With no unsent rows, the reporting form is disabled again and the next-checkpoint hint
        // refreshed, and no selection or suggested time is made.
        if(this.sgtUnsentModel.getRowCount() == 0) {
            this.reportedTimeField.setEnabled(false);
            this.markReportedBtn.setEnabled(false);
            this.updateNextCpt();
            return;
        }
        
        // user-provided settings
        int maxCount = this.countField.getValue();
        int maxSeconds = this.timeField.getValue() * 60;
        
        // other local data
        int selected = 0;
        // The window is measured from row 0 of the unsent model, so a batch always starts at the
        // first row, and cutoffTime is that sighting's epoch second plus maxSeconds.
        AbstractSighting first = this.sgtUnsentModel.getEntityAt(0); // first in list
        long cutoffTime = first.getActualDateTime().toEpochSecond() + maxSeconds;
        // timeAcc sums the epoch seconds of the rows taken so their mean can be computed after the
        // loop.
        long timeAcc = 0;

        // The loop stops at whichever comes first: the end of the rows, maxCount rows taken, or
        // the first row at or past cutoffTime; selected ends as the number of rows taken. For
        // example, rows at epoch seconds 1000, 1100, 1250 and 1300 with maxSeconds 300 give a
        // cutoff of 1300, so three rows are taken and the fourth stops the loop.
        for(;selected < this.sgtUnsentModel.getRowCount() && selected < maxCount;selected++) {
            AbstractSighting sgt = this.sgtUnsentModel.getEntityAt(selected);
            
            if(sgt.getActualDateTime().toEpochSecond() >= cutoffTime) {
                // this one's way outside our time budget, stop now
                logger.log(Level.INFO, "Stopping at {0} (cutoff reached)", sgt);
                break;
            }
            
            logger.log(Level.INFO, "Selecting for report: {0}", sgt);
            timeAcc += this.sgtUnsentModel.getEntityAt(selected).getActualDateTime().toEpochSecond();
            
        }
        logger.log(Level.INFO, "Chosen {0} sightings to report.", selected);
        // Selects rows 0 to selected-1 of the unsent table. markReportedBtnActionPerformed reads
        // the selection again later, so the user can still adjust it before marking.
        this.unsentSightingsTable.getSelectionModel().setSelectionInterval(0, selected-1);

        // Suggest the reported time == mean sighting time + maxSeconds, rounded down to a multiple of maxSeconds
        long meanTime = timeAcc / selected;
        meanTime += maxSeconds; // bias toward the end of the group
        meanTime -= meanTime%maxSeconds;
        // The epoch second is turned into a date-time in the checkpoint's effective time zone and
        // written without an offset; markReportedBtnActionPerformed attaches the same zone again
        // when it parses the text.
        ZonedDateTime reportTs = ZonedDateTime.ofInstant(Instant.ofEpochSecond(meanTime), this.cpt.getEffectiveTZ());
        logger.log(Level.INFO, "Suggested report time: {0}", reportTs);
        this.reportedTimeField.setText(reportTs.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));        
        
        // Enabled only after a suggestion is written, so Mark Reported always starts from a
        // filled-in time.
        this.reportedTimeField.setEnabled(true);
        this.markReportedBtn.setEnabled(true);
    }//GEN-LAST:event_selectUnreportedBtnActionPerformed

    private void markReportedBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_markReportedBtnActionPerformed
        ZonedDateTime reportTime;
        try {
            // The field's text is parsed as an ISO local date-time and pinned to the checkpoint's
            // effective zone. Malformed text shows the parser's message and returns before any
            // sighting is touched.
            LocalDateTime ldt = LocalDateTime.parse(this.reportedTimeField.getText(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            reportTime = ZonedDateTime.of(ldt, this.cpt.getEffectiveTZ());
        } catch (DateTimeParseException ex) {
            JOptionPane.showMessageDialog(this,
                    "The given date/time value:\n" + this.reportedTimeField.getText() + "\nis not valid:\n" + ex.getMessage(),
                    "Malformed reported date/time",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Uses whatever rows are selected in the unsent table at click time, which may differ from
        // the rows Select chose.
        List<AbstractSighting> selected = this.sgtUnsentModel.getSelectedEntities(this.unsentSightingsTable);
        
        logger.log(Level.INFO, "Report time: {0}, chosen {1}", new Object[]{reportTime, selected.size()});
        // Mark each selected sighting as sent and commit it straight away
        try {
            // Each sighting gets the same reported time and is committed on its own. A failure
            // part way leaves earlier sightings marked sent, and the dialog names the one that
            // failed. Its return still runs the finally block, so the views are reloaded either
            // way.
            for (AbstractSighting sgt : selected) {
                logger.log(Level.INFO, "Updating record: {0}", sgt);
                try {
                    sgt.update()
                            .setReportedDateTime(reportTime)
                            .setIsSent(true)
                            .commit();
                } catch (DatabaseException ex) {
                    JOptionPane.showMessageDialog(this,
                            "We failed to update the following sighting:\n" + sgt + "\n" + ex.getMessage(),
                            "Failed to mark sighting as sent",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        } finally {
            // finally, reload the model
            logger.log(Level.INFO, "Re-loading the model");
            // Both sighting models reload because marking changes the sent state shown in the
            // all-sightings tab and which rows the unsent view holds. The next-checkpoint hint is
            // recomputed because this checkpoint may now have nothing unsent.
            this.sgtModel.reload();
            this.sgtUnsentModel.reload();
            this.updateNextCpt();
        }
    }//GEN-LAST:event_markReportedBtnActionPerformed

    private void identifyBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_identifyBtnActionPerformed
        // A resolver is built for this checkpoint and asked for a competitor for each sighting,
        // using the sighting's actual time and recorded competitor number.
        CompetitorIdentifier ident = CompetitorIdentifier.fromCheckpoint(this.getEntity());

        // collect the sightings
        ArrayList<AbstractSighting> unidentified = new ArrayList<>(this.sgtModel.getRowCount());
        for (AbstractSighting sgt : this.sgtModel.getEntities()) {
            // Only sightings that have a number but no competitor id are candidates; sightings
            // already identified or without a number are skipped.
            if (sgt.getCompetitorId() == null && sgt.getCompetitorNumber() != null) {
                unidentified.add(sgt);
            }
        }

        // update in a second loop
        for (AbstractSighting sgt : unidentified) {
            AbstractCompetitor cmp = ident.resolve(sgt.getActualDateTime(), 
                    sgt.getCompetitorNumber());
            // A null result leaves the sighting unidentified. The first DatabaseException shows an
            // error and stops, keeping the sightings already updated.
            if (cmp != null) {
                try {
                    sgt.update()
                            .setCompetitor(cmp)
                            .commit();
                } catch (DatabaseException ex) {
                    JOptionPane.showMessageDialog(this,
                            "We failed to update the following sighting:\n"
                            + sgt + "\n" + ex.getMessage(),
                            "Failed to update the sighting",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
    }//GEN-LAST:event_identifyBtnActionPerformed

    private void goToBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_goToBtnActionPerformed
        // The next checkpoint is looked up again at click time rather than reusing the label
        // shown, and the core opens it on its unsent-sightings tab; if none is left the click does
        // nothing.
        AbstractCheckpoint cpt = this.core.getNextCheckpointWithUnsentSightings(this.cpt);
        if(cpt != null) {
            this.core.showEntity(cpt, TAB_UNSENT_SIGHTINGS);
        }
    }//GEN-LAST:event_goToBtnActionPerformed

    private void deleteCompetitorBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteCompetitorBtnActionPerformed
        logger.finest("Delete competitors requested");
        // Selected competitors are deleted in order, and the first failure shows a dialog naming
        // that competitor and stops. Unlike sighting deletion, no model reload is made here.
        List<AbstractCompetitor> selected = this.cmpModel.getSelectedEntities(this.competitorsTable);
        for(AbstractCompetitor cmp : selected) {
            try {
                cmp.delete();
            } catch (DatabaseException ex) {
                JOptionPane.showMessageDialog(this,
                        "Failed to delete the competitor " + cmp.getLabel() + "\n" +
                        ex.getMessage(),
                        "Failed to delete the competitor",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
    }//GEN-LAST:event_deleteCompetitorBtnActionPerformed

    private void editCompetitorBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editCompetitorBtnActionPerformed
        logger.finest("Edit competitors requested");
        // Same split as sighting editing: several rows go to the bulk editor with a callback back
        // to this panel, one row to the single editor with no callback, and an empty selection
        // does nothing.
        List<AbstractCompetitor> selected = this.cmpModel.getSelectedEntities(this.competitorsTable);
        if(selected.size() > 1) {
            ArrayList<EntityReference> list = new ArrayList<>(selected.size());
            list.addAll(selected);
            this.core.massEditCompetitors(list, (e) -> {
                this.core.showPanel(this);
            });
        } else if(!selected.isEmpty()){
            this.core.editEntity(selected.get(0));
        }
    }//GEN-LAST:event_editCompetitorBtnActionPerformed

    private void addCompetitorBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addCompetitorBtnActionPerformed
        logger.finest("Add competitors requested");
        // New competitors are added to the checkpoint's division, not to the checkpoint itself.
        this.core.massAddCompetitors(this.getEntity().getDivision());
    }//GEN-LAST:event_addCompetitorBtnActionPerformed

    private void gotoCompetitorBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gotoCompetitorBtnActionPerformed
        // Only the first selected competitor is opened, even when several rows are selected.
        List<AbstractCompetitor> selected = this.cmpModel.getSelectedEntities(this.competitorsTable);
        if(!selected.isEmpty()) {
            this.core.showEntity(selected.get(0));
        }
    }//GEN-LAST:event_gotoCompetitorBtnActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addCompetitorBtn;
    private javax.swing.JButton addSightingBtn;
    private javax.swing.JPanel checkpointButtonPanel;
    private javax.swing.JLabel checkpointNumberLocationLabel;
    private javax.swing.JTabbedPane checkpointTabs;
    private javax.swing.JPanel checkpointTitlePane;
    private javax.swing.JPanel checkpointsCommandsPane;
    private javax.swing.JScrollPane competitorsPane;
    private javax.swing.JTable competitorsTable;
    private javax.swing.JPanel competitorsToComeButtonPanel;
    private javax.swing.JPanel competitorsToComePanel;
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner countField;
    private javax.swing.JLabel countLabel;
    private javax.swing.JButton deleteCheckpointBtn;
    private javax.swing.JButton deleteCompetitorBtn;
    private javax.swing.JButton deleteSightingsBtn;
    private javax.swing.JButton editCheckpointBtn;
    private javax.swing.JButton editCompetitorBtn;
    private javax.swing.JButton editSightingBtn;
    private javax.swing.JLabel eventDivisionStageLabel;
    private javax.swing.JButton goToBtn;
    private javax.swing.JButton gotoCompetitorBtn;
    private javax.swing.JButton identifyBtn;
    private javax.swing.JButton markReportedBtn;
    private javax.swing.JLabel minutesLabel;
    private javax.swing.JLabel nextCptField;
    private javax.swing.JLabel nextCptLabel;
    private javax.swing.JLabel reportTimeLabel;
    private javax.swing.JFormattedTextField reportedTimeField;
    private javax.swing.JButton selectUnreportedBtn;
    private javax.swing.JPanel selectionPanel;
    private javax.swing.JScrollPane sightingsPane;
    private javax.swing.JPanel sightingsPanel;
    private javax.swing.JTable sightingsTable;
    private com.brivolor.checkpointreporter.ui.components.TouchSpinner timeField;
    private javax.swing.JLabel timeLabel;
    private javax.swing.JScrollPane unsentSightingsPane;
    private javax.swing.JPanel unsentSightingsPanel;
    private javax.swing.JTable unsentSightingsTable;
    // End of variables declaration//GEN-END:variables

    private AbstractCheckpoint cpt;
    /**
     * cptTbl is compared by identity with each event's table in onDatabaseEvent; cpt above it is
     * the only state here that changes after construction.
     */
    private final CheckpointsTable cptTbl;

    /**
     * sgtModel lists every sighting at the checkpoint, and sgtUnsentModel only unsent ones. The
     * reporting form reads and selects rows in the unsent model, and both are reloaded after
     * marking.
     */
    private final CheckpointSightingsTableModel sgtModel;
    private final CheckpointSightingsTableModel sgtUnsentModel;
    private final CheckpointCompetitorsToComeTableModel cmpModel;

    /**
     * The core supplies editing, deletion, bulk adding, navigation and the next-checkpoint lookup;
     * the panel opens no editors of its own.
     */
    private final CheckpointReporter core;
}
