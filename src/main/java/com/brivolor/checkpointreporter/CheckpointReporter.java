/*
 * Connects a station log Database to a Swing frontend and routes every add, edit, show and delete
 * request for events, divisions, locations, competitors, stages, checkpoints and sightings between
 * them. The station identifier is kept in per-user preferences and is used to build the Database.
 * Each editor opened here gets a listener that decides what to show next: another blank form, the
 * saved entity, its parent, or the default view. Creating or opening a log file reloads navigation
 * and shows the first event, or opens a new-event editor when there is none. main builds the
 * instance, enables full logging, shows the window, optionally opens the file named by the first
 * argument, then shows the default view.
 */
package com.brivolor.checkpointreporter;

import com.brivolor.checkpointreporter.core.FrontendInterface;
import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractMutableCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractMutableCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.AbstractMutableDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.AbstractMutableEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.AbstractMutableLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractMutableSighting;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractMutableStage;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.ui.ReporterForm;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

public class CheckpointReporter {

    /**
     * Preferences key for the station id. It is read from the package node, and migrateSettings
     * also looks it up in the user root node.
     */
    public static String CFG_KEY_STATION_ID = "stationId";

    /**
     * Tab labels used by deleteEntity to return to the parent's listing of the deleted kind. They
     * also appear in panel titles built by the two-argument showEntity overloads.
     */
    public final static String LABEL_EVENTS = "Events";
    public final static String LABEL_DIVISIONS = "Divisions";
    public final static String LABEL_LOCATIONS = "Locations";
    public final static String LABEL_COMPETITORS = "Competitors";
    public final static String LABEL_STAGES = "Stages";
    public final static String LABEL_CHECKPOINTS = "Checkpoints";
    public final static String LABEL_SIGHTINGS = "Sightings";

    public final static String LABEL_ALL_SIGHTINGS = "All Sightings";
    public final static String LABEL_UNSENT_SIGHTINGS = "Unsent Sightings";
    public final static String LABEL_COMPETITORS_TO_COME = "Competitors To Come";

    public static Preferences getPreferences() {
        // A per-user node keyed on this class's package, so every call and every instance reads
        // and writes the same settings.
        return Preferences.userNodeForPackage(CheckpointReporter.class);
    }

    /**
     * Copies a station id found in the user root node into the package node, then removes it from
     * the root. When the root has no value, nothing changes.
     */
    public static void migrateSettings() {
        var rootPrefs = Preferences.userRoot();
        var clsPrefs = getPreferences();

        var value = rootPrefs.get(CFG_KEY_STATION_ID, null);
        if (value != null) {
            clsPrefs.put(CFG_KEY_STATION_ID, value);
            // Removing the root entry after copying means a later call finds nothing to move and
            // cannot overwrite a newer package value.
            rootPrefs.remove(CFG_KEY_STATION_ID);
        }
    }

    public static void setStationId(String id) {
        getPreferences().put(CFG_KEY_STATION_ID, id);
    }

    /**
     * Reads the package node first and runs the migration only on a miss, then reads again with a
     * fallback text. Example: the package node is empty and the root holds "A"; the migration
     * copies "A", and "A" is returned.
     */
    public static String getStationId() {
        var preferences = getPreferences();
        var id = preferences.get(CFG_KEY_STATION_ID, null);
        if (id == null) {
            migrateSettings();
            id = preferences.get(CFG_KEY_STATION_ID, "NoStnIdSet");
        }
        return id;
    }

    private final FrontendInterface frontend;
    private final Database db;
    private final Logger logger = Logger.getLogger("com.brivolor.checkpointreporter");
    private final Handler consoleLog;

    public CheckpointReporter() {
        // Uses the station id stored in preferences, or the fallback text when none is set.
        this(getStationId());
    }

    public CheckpointReporter(String stationId) {
        this(new Database(stationId));
    }

    public CheckpointReporter(Database db) {
        // db is assigned before the form is created, because the form is handed this reporter
        // while the constructor is still running.
        this.db = db;

        frontend = new ReporterForm(this);
        frontend.reloadNavigation();

        // The handler is attached only after the form is built and navigation is loaded, so
        // records logged before this line do not pass through LogFormatter's console output.
        consoleLog = new ConsoleHandler();
        consoleLog.setFormatter(new LogFormatter());
        logger.addHandler(consoleLog);

    }

    public Database getDatabase() {
        return db;
    }

    /**
     * Both levels are set because a ConsoleHandler filters on its own level, which defaults to
     * INFO. Without this, FINEST records would pass the logger but be dropped by the handler.
     */
    public void setLogLevel(Level level) {
        logger.setLevel(level);
        consoleLog.setLevel(level);
    }

    /**
     * If creating the log file throws, the exception propagates and onNewFile does not run, so the
     * view is not refreshed.
     */
    public void newFile() throws ParseException, DatabaseException, IOException {
        db.newLogFile();
        onNewFile();
    }

    /**
     * The current database is closed before the new file is read. If reading fails, the exception
     * propagates with the database closed and the view not refreshed.
     */
    public void openFile(String filename) throws IOException, ParseException, DatabaseException {
        db.close();
        db.openLogFile(filename);
        onNewFile();
    }

    public void saveAsFile(String filename) throws IOException {
        db.saveAsLogFile(filename);
    }

    /**
     * Returns the first event in the table's iteration order, or null when the table is empty.
     */
    public AbstractEvent getFirstEvent() {
        var iterator = db.getEventTable().iterator();
        if (iterator.hasNext()) {
            var evt = iterator.next();
            logger.log(Level.FINEST, "First event is {0}", evt);
            return evt;
        }

        logger.log(Level.FINEST, "Station log contains no events.");
        return null;
    }

    public AbstractCheckpoint getNextCheckpointWithUnsentSightings() {
        return getNextCheckpointWithUnsentSightings(null);
    }

    /**
     * Scans checkpoints in table order from the start and returns the first one that is reported,
     * not finished, not currentCpt, and has at least one unsent sighting; otherwise returns null.
     * The scan does not resume after currentCpt. Example: A has unsent sightings and B is current,
     * so passing B returns A.
     */
    public AbstractCheckpoint getNextCheckpointWithUnsentSightings(AbstractCheckpoint currentCpt) {
        logger.log(Level.INFO, "Go to first checkpoint with unsent sightings");
        for (var cpt : getDatabase().getCheckpointsTable()) {
            // This is a reference comparison, so an equal but distinct checkpoint object is not
            // skipped. A null argument skips nothing.
            if (cpt == currentCpt) {
                // Skip current checkpoint
                logger.log(Level.FINEST, "Skip {0} : current checkpoint", cpt);
                continue;
            }

            if (!cpt.isReported()) {
                // Checkpoint was not reported
                logger.log(Level.FINEST, "Skip {0} : not reported", cpt);
                continue;
            }

            var finishTime = cpt.getFinishTime();
            // A null finish time keeps the checkpoint. Example: finish 10:00 with checkpoint time
            // 11:00 is skipped, while finish 12:00 is kept.
            if (finishTime != null && finishTime.isBefore(cpt.getTime())) {
                // Checkpoint has already finished
                logger.log(Level.FINEST, "Skip {0} : finished", cpt);
                continue;
            }

            // A database failure on one checkpoint is logged, and the scan moves on to the next
            // checkpoint.
            try {
                // Stop at the first sighting not yet sent
                for (var sgt : cpt.getSightings()) {
                    logger.log(Level.FINEST, "Seen {0} : {1}", new Object[]{cpt, sgt});
                    if (!sgt.isSent()) {
                        logger.log(Level.INFO, "Found {0} : {1}", new Object[]{cpt, sgt});
                        return cpt;
                    }
                }
            } catch (DatabaseException ex) {
                logger.log(Level.SEVERE, "Failed to list sightings on " + cpt.toString(), ex);
            }

            logger.log(Level.FINEST, "Skip {0} : nothing found", cpt);
        }
        return null;
    }

    public void setPanelTitle(String title) {
        frontend.setPanelTitle(title);
    }

    public void showPanel(JPanel panel) {
        logger.log(Level.FINEST, "Displaying arbitrary panel: {0}", panel);
        frontend.setDisplayedPanel(panel);
    }

    /**
     * The frontend returns an editor, and this listener runs when it finishes. If the edit was
     * saved in add-more mode, a fresh checkpoint is opened on the same stage. If it was saved
     * otherwise, the checkpoint is shown. If getNewEntity is null, the parent stage is shown, or
     * the default view when there is no stage.
     */
    public void showEntityEditor(AbstractMutableCheckpoint mcpt, boolean addMore) {
        logger.log(Level.FINEST, "Requesting edit of {0} (add more {1})", new Object[]{mcpt, addMore});
        var editor = frontend.editCheckpoint(mcpt, addMore);
        editor.addActionListener(e -> {
            var cpt = editor.getNewEntity();
            logger.log(Level.FINEST, "Edit of {0} finished, event: {1}, result: {2} (add more {3})",
                    new Object[]{mcpt, e, cpt, editor.isAddingMore()});
            if (cpt != null && editor.isAddingMore()) {
                addCheckpoint(cpt.getStage(), true);
            } else if (cpt != null) {
                showEntity(cpt);
            } else {
                // On cancel there is no new entity, so the parent is read from the mutable copy
                // that was being edited.
                var stg = mcpt.getStage();
                if (stg != null) {
                    showEntity(stg);
                } else {
                    showDefaultView();
                }
            }
        });
    }

    /**
     * Follows the checkpoint editor's pattern, with the division as the parent that add-more
     * reuses and cancel falls back to.
     */
    private void showEntityEditor(AbstractMutableCompetitor mcmp, boolean addMore) {
        logger.log(Level.FINEST, "Requesting edit of {0} (add more {1})", new Object[]{mcmp, addMore});
        var editor = frontend.editCompetitor(mcmp, addMore);
        editor.addActionListener(e -> {
            var cmp = editor.getNewEntity();
            logger.log(Level.FINEST, "Edit of {0} finished, event: {1}, result: {2} (add more {3})",
                    new Object[]{mcmp, e, cmp, editor.isAddingMore()});
            if (cmp != null && editor.isAddingMore()) {
                addCompetitor(cmp.getDivision(), true);
            } else if (cmp != null) {
                showEntity(cmp);
            } else {
                var div = mcmp.getDivision();
                if (div != null) {
                    showEntity(div);
                } else {
                    showDefaultView();
                }
            }
        });
    }

    /**
     * Follows the same pattern, with the event as the parent.
     */
    private void showEntityEditor(AbstractMutableDivision mdiv, boolean addMore) {
        logger.log(Level.FINEST, "Requesting edit of {0} (add more {1})", new Object[]{mdiv, addMore});
        var editor = frontend.editDivision(mdiv, addMore);
        editor.addActionListener(e -> {
            var div = editor.getNewEntity();
            logger.log(Level.FINEST, "Edit of {0} finished, event: {1}, result: {2} (add more {3})",
                    new Object[]{mdiv, e, div, editor.isAddingMore()});
            if (div != null && editor.isAddingMore()) {
                addDivision(div.getEvent(), true);
            } else if (div != null) {
                showEntity(div);
            } else {
                var evt = mdiv.getEvent();
                if (evt != null) {
                    showEntity(evt);
                } else {
                    showDefaultView();
                }
            }
        });
    }

    /**
     * Events have no add-more path. Navigation is reloaded on every finish, saved or cancelled,
     * before anything is displayed.
     */
    private void showEntityEditor(AbstractMutableEvent mevt) {
        logger.log(Level.FINEST, "Requesting edit of {0}", mevt);
        var editor = frontend.editEvent(mevt);
        editor.addActionListener(e -> {
            var evt = editor.getNewEntity();
            logger.log(Level.FINEST, "Edit of {0} finished, event: {1}, result: {2} (add more {3})",
                    new Object[]{mevt, e, evt, editor.isAddingMore()});
            // The reload happens before showEntity, so the displayed event already appears in the
            // refreshed navigation.
            frontend.reloadNavigation();
            if (evt != null) {
                showEntity(evt);
            } else {
                showDefaultView();
            }
        });
    }

    /**
     * Follows the checkpoint editor's pattern, with the owning event as the parent.
     */
    private void showEntityEditor(AbstractMutableLocation mloc, boolean addMore) {
        logger.log(Level.FINEST, "Requesting edit of {0} (add more {1})", new Object[]{mloc, addMore});
        var editor = frontend.editLocation(mloc, addMore);
        editor.addActionListener(e -> {
            var loc = editor.getNewEntity();
            logger.log(Level.FINEST, "Edit of {0} finished, event: {1}, result: {2} (add more {3})",
                    new Object[]{mloc, e, loc, editor.isAddingMore()});
            if (loc != null && editor.isAddingMore()) {
                addLocation(loc.getEvent(), true);
            } else if (loc != null) {
                showEntity(loc);
            } else {
                var evt = mloc.getEvent();
                if (evt != null) {
                    showEntity(evt);
                } else {
                    showDefaultView();
                }
            }
        });
    }

    /**
     * Follows the checkpoint editor's pattern, with the division as the parent.
     */
    private void showEntityEditor(AbstractMutableStage mstg, boolean addMore) {
        logger.log(Level.FINEST, "Requesting edit of {0} (add more {1})", new Object[]{mstg, addMore});
        var editor = frontend.editStage(mstg, addMore);
        editor.addActionListener(e -> {
            var stg = editor.getNewEntity();
            logger.log(Level.FINEST, "Edit of {0} finished, event: {1}, result: {2} (add more {3})",
                    new Object[]{mstg, e, stg, editor.isAddingMore()});
            if (stg != null && editor.isAddingMore()) {
                addStage(stg.getDivision(), true);
            } else if (stg != null) {
                showEntity(stg);
            } else {
                var div = mstg.getDivision();
                if (div != null) {
                    showEntity(div);
                } else {
                    showDefaultView();
                }
            }
        });
    }

    /**
     * Sightings leave the next view to the caller. onFinish receives the editor's action event
     * whether the edit was saved or cancelled.
     */
    private void showEntityEditor(AbstractMutableSighting msgt, ActionListener onFinish) {
        logger.log(Level.FINEST, "Requesting edit of {0}", msgt);
        var editor = frontend.editSighting(msgt);
        editor.addActionListener(e -> {
            var sgt = editor.getNewEntity();
            logger.log(Level.FINEST, "Edit of {0} finished, event: {1}, result: {2} (add more {3})",
                    new Object[]{msgt, e, sgt, editor.isAddingMore()});
            onFinish.actionPerformed(e);
        });
    }

    public void massAddCompetitors(AbstractDivision div) {
        frontend.massAddCompetitors(div);
    }

    public void addCompetitor(AbstractDivision div) {
        addCompetitor(div, false);
    }

    public void addCompetitor(AbstractDivision div, boolean addMore) {
        // div.addCompetitor supplies a new mutable competitor. addMore decides whether saving
        // opens another blank competitor form for the same division.
        showEntityEditor(div.addCompetitor(), addMore);
    }

    public void addDivision(AbstractEvent evt) {
        addDivision(evt, false);
    }

    public void addDivision(AbstractEvent evt, boolean addMore) {
        showEntityEditor(evt.addDivision(), addMore);
    }

    public void addEvent() {
        // Events come from the table rather than from a parent. The editor has no add-more mode.
        showEntityEditor(db.getEventTable().createEvent());
    }

    public void addLocation(AbstractEvent evt) {
        addLocation(evt, false);
    }

    public void addLocation(AbstractEvent evt, boolean addMore) {
        showEntityEditor(evt.addLocation(), addMore);
    }

    public void addStage(AbstractDivision div) {
        addStage(div, false);
    }

    public void addStage(AbstractDivision div, boolean addMore) {
        showEntityEditor(div.addStage(), addMore);
    }

    public void addSighting(AbstractCompetitor cmp, ActionListener onFinish) {
        // The new sighting is given the competitor and marked unsent before the editor opens. The
        // chained setters return the same mutable sighting.
        showEntityEditor(
                getDatabase().getSightingsTable().createSighting().setCompetitor(cmp)
                .setIsSent(false)
                .setActualDateTime(), onFinish);
    }

    public void addCheckpoint(AbstractStage stg) {
        addCheckpoint(stg, false);
    }

    /**
     * The frontend handles mass entry by itself. No completion listener is attached here.
     */
    public void massAddSighting(AbstractLocation loc) {
        frontend.massAddSighting(loc);
    }

    public void massAddSighting(AbstractCheckpoint cpt) {
        frontend.massAddSighting(cpt);
    }

    public void massEditSightings(Collection<EntityReference> sgts, ActionListener onFinish) {
        // The caller's listener is attached to the object the frontend returns, so it runs when
        // the mass edit finishes.
        frontend.massEditSightings(sgts).addActionListener(onFinish);
    }

    public void massEditCompetitors(Collection<EntityReference> cmps, ActionListener onFinish) {
        frontend.massEditCompetitors(cmps).addActionListener(onFinish);
    }

    public void addCheckpoint(AbstractStage stg, boolean addMore) {
        showEntityEditor(stg.addCheckpoint(), addMore);
    }

    /**
     * update() yields a mutable copy for editing. Passing addMore as false means saving shows the
     * checkpoint rather than a blank form.
     */
    public void editEntity(AbstractCheckpoint cpt) {
        logger.log(Level.FINEST, "Editing {0}", cpt);
        showEntityEditor(cpt.update(), false);
    }

    public void editEntity(AbstractCompetitor cmp) {
        logger.log(Level.FINEST, "Editing {0}", cmp);
        showEntityEditor(cmp.update(), false);
    }

    public void editEntity(AbstractDivision div) {
        logger.log(Level.FINEST, "Editing {0}", div);
        showEntityEditor(div.update(), false);
    }

    public void editEntity(AbstractEvent evt) {
        logger.log(Level.FINEST, "Editing {0}", evt);
        showEntityEditor(evt.update());
    }

    public void editEntity(AbstractLocation loc) {
        logger.log(Level.FINEST, "Editing {0}", loc);
        showEntityEditor(loc.update(), false);
    }

    public void editEntity(AbstractStage stg) {
        logger.log(Level.FINEST, "Editing {0}", stg);
        showEntityEditor(stg.update(), false);
    }

    /**
     * Sightings use the caller's callback, in the same way as addSighting.
     */
    public void editEntity(AbstractSighting sgt, ActionListener onFinish) {
        logger.log(Level.FINEST, "Editing {0}", sgt);
        showEntityEditor(sgt.update(), onFinish);
    }

    /**
     * Shows the checkpoint on the given tab and sets the panel title. Example: "Sightings" and
     * label "CP1" give "Sightings Listing - Checkpoint CP1", and a null tab gives "Checkpoint
     * CP1".
     */
    public void showEntity(AbstractCheckpoint cpt, String tabLabel) {
        logger.log(Level.FINEST, "Display {0} (tab {1})", new Object[]{cpt, tabLabel});
        frontend.showCheckpoint(cpt, tabLabel);
        var title = new StringBuilder();
        if (tabLabel != null) {
            title.append(tabLabel).append(" Listing - ");
        }
        frontend.setPanelTitle(title.append("Checkpoint ").append(cpt.getLabel()).toString());
    }

    /**
     * Builds the title in the same way as for checkpoints, with the word "Competitor".
     */
    public void showEntity(AbstractCompetitor cmp, String tabLabel) {
        logger.log(Level.FINEST, "Display {0} (tab {1})", new Object[]{cmp, tabLabel});
        frontend.showCompetitor(cmp, tabLabel);
        var title = new StringBuilder();
        if (tabLabel != null) {
            title.append(tabLabel).append(" Listing - ");
        }
        frontend.setPanelTitle(title.append("Competitor ").append(cmp.getLabel()).toString());
    }

    /**
     * Builds the title in the same way, with the word "Division".
     */
    public void showEntity(AbstractDivision div, String tabLabel) {
        logger.log(Level.FINEST, "Display {0} (tab {1})", new Object[]{div, tabLabel});
        frontend.showDivision(div, tabLabel);
        var title = new StringBuilder();
        if (tabLabel != null) {
            title.append(tabLabel).append(" Listing - ");
        }
        frontend.setPanelTitle(title.append("Division ").append(div.getLabel()).toString());
    }

    /**
     * Builds the title in the same way, with the word "Event".
     */
    public void showEntity(AbstractEvent evt, String tabLabel) {
        logger.log(Level.FINEST, "Display {0} (tab {1})", new Object[]{evt, tabLabel});
        frontend.showEvent(evt, tabLabel);
        var title = new StringBuilder();
        if (tabLabel != null) {
            title.append(tabLabel).append(" Listing - ");
        }
        frontend.setPanelTitle(title.append("Event ").append(evt.getLabel()).toString());
    }

    /**
     * Builds the title in the same way, with the word "Location".
     */
    public void showEntity(AbstractLocation loc, String tabLabel) {
        logger.log(Level.FINEST, "Display {0} (tab {1})", new Object[]{loc, tabLabel});
        frontend.showLocation(loc, tabLabel);
        var title = new StringBuilder();
        if (tabLabel != null) {
            title.append(tabLabel).append(" Listing - ");
        }
        frontend.setPanelTitle(title.append("Location ").append(loc.getLabel()).toString());
    }

    /**
     * Builds the title in the same way, with the word "Stage".
     */
    public void showEntity(AbstractStage stg, String tabLabel) {
        logger.log(Level.FINEST, "Display {0} (tab {1})", new Object[]{stg, tabLabel});
        frontend.showStage(stg, tabLabel);
        var title = new StringBuilder();
        if (tabLabel != null) {
            title.append(tabLabel).append(" Listing - ");
        }
        frontend.setPanelTitle(title.append("Stage ").append(stg.getLabel()).toString());
    }

    /**
     * The single-argument overloads pass a null tab and leave the panel title unchanged, unlike
     * calling the two-argument form with null.
     */
    public void showEntity(AbstractCheckpoint cpt) {
        frontend.showCheckpoint(cpt, null);
    }

    public void showEntity(AbstractCompetitor cmp) {
        frontend.showCompetitor(cmp, null);
    }

    public void showEntity(AbstractDivision div) {
        frontend.showDivision(div, null);
    }

    public void showEntity(AbstractEvent evt) {
        frontend.showEvent(evt, null);
    }

    public void showEntity(AbstractLocation loc) {
        frontend.showLocation(loc, null);
    }

    public void showEntity(AbstractStage stg) {
        frontend.showStage(stg, null);
    }

    /**
     * Shows the first event when one exists. Otherwise it titles the panel and opens a new-event
     * editor, whose cancel path calls back here.
     */
    public void showDefaultView() {
        var evt = getFirstEvent();
        if (evt != null) {
            showEntity(evt);
        } else {
            frontend.setPanelTitle("No Event Loaded");
            addEvent();
        }
    }

    /**
     * The parent is read before delete(). If delete throws, nothing is shown and the exception
     * propagates.
     */
    public void deleteEntity(AbstractCheckpoint cpt) throws DatabaseException {
        var stg = cpt.getStage();
        cpt.delete();
        showEntity(stg, LABEL_CHECKPOINTS);
    }

    public void deleteEntity(AbstractCompetitor cmp) throws DatabaseException {
        var div = cmp.getDivision();
        cmp.delete();
        showEntity(div, LABEL_COMPETITORS);
    }

    public void deleteEntity(AbstractDivision div) throws DatabaseException {
        var evt = div.getEvent();
        div.delete();
        showEntity(evt, LABEL_DIVISIONS);
    }

    /**
     * Events have no parent to return to, so a new-event editor opens after the delete.
     */
    public void deleteEntity(AbstractEvent evt) throws DatabaseException {
        evt.delete();
        addEvent();
    }

    public void deleteEntity(AbstractLocation loc) throws DatabaseException {
        var evt = loc.getEvent();
        loc.delete();
        showEntity(evt, LABEL_LOCATIONS);
    }

    public void deleteEntity(AbstractStage stg) throws DatabaseException {
        var div = stg.getDivision();
        stg.delete();
        showEntity(div, LABEL_STAGES);
    }

    /**
     * Performs the same steps as showDefaultView, but reloads navigation first so it reflects the
     * newly loaded file.
     */
    private void onNewFile() {
        frontend.reloadNavigation();
        logger.finest("Retrieving first event");
        var evt = getFirstEvent();
        logger.log(Level.FINEST, "First event: {0}", evt);
        if (evt != null) {
            showEntity(evt);
        } else {
            frontend.setPanelTitle("No Event Loaded");
            addEvent();
        }
    }

    private void showUI() {
        frontend.setVisible(true);
    }

    /**
     * Unlike openFile, this does not close the database first or refresh the view. On failure it
     * logs the error and shows a dialog, and start-up continues.
     */
    private void cmdLineOpenFile(String filename) {
        try {
            logger.log(Level.INFO, "Opening log file {0}", filename);
            db.openLogFile(filename);
        } catch (ParseException | DatabaseException | IOException ex) {
            Logger.getLogger(CheckpointReporter.class.getName()).log(Level.SEVERE,
                    "Failed to parse log file: " + filename, ex);
            frontend.showErrorDialog(
                    "Failed to parse the log file " + filename + ":\n"
                    + ex.getMessage() + "\n"
                    + "Database file may be corrupt!",
                    "Failed to parse log file");
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // setLogLevel runs before the window is shown so that FINEST records from later steps
        // reach the console. showDefaultView runs whether or not the file opened.
        var cptrpt = new CheckpointReporter();
        cptrpt.setLogLevel(Level.ALL);
        cptrpt.showUI();
        if (args.length >= 1) {
            cptrpt.cmdLineOpenFile(args[0]);
        }
        cptrpt.showDefaultView();
    }

}
