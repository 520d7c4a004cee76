package com.brivolor.checkpointreporter.core;

import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractMutableCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractMutableCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.AbstractMutableDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.event.AbstractMutableEvent;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.location.AbstractMutableLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractMutableSighting;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractMutableStage;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;

import java.util.Collection;

import javax.swing.JPanel;

/**
 * Interface between the backend and the UI frontend.
 * 
 * This interface is a generic means required to control the frontend from
 * the backend.
 */
public interface FrontendInterface {

    /**
     * Set which JPanel is displayed on the content area.
     * 
     * @param panel 
     */
    void setDisplayedPanel(JPanel panel);
    
    /**
     * Query the user for a new Event to add.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @return result If the editing finished normally, the object returned is not-null. Otherwise, the result is null.
     * @see EntityEditor
     */
    EntityEditor<AbstractEvent> addNewEvent();

    /**
     * Query the user for modifying a Checkpoint.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param cpt
     * @param addMore 
     * @return result If the editing finished normally, the object returned is not-null. Otherwise, the result is null.
     * @see EntityEditor
     */
    EntityEditor<AbstractCheckpoint> editCheckpoint(AbstractMutableCheckpoint cpt, boolean addMore);

    /**
     * Query the user for modifying a Competitor.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param cmp
     * @param addMore 
     * @return result If the editing finished normally, the object returned is not-null. Otherwise, the result is null.
     * @see EntityEditor
     */
    EntityEditor<AbstractCompetitor> editCompetitor(AbstractMutableCompetitor cmp, boolean addMore);

    /**
     * Query the user for modifying a Division.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param div
     * @param addMore 
     * @return result If the editing finished normally, the object returned is not-null. Otherwise, the result is null.
     * @see EntityEditor
     */
    EntityEditor<AbstractDivision> editDivision(AbstractMutableDivision div, boolean addMore);

    /**
     * Query the user for modifying an Event.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param e
     * @return result If the editing finished normally, the object returned is not-null. Otherwise, the result is null.
     * @see EntityEditor
     */
    EntityEditor<AbstractEvent> editEvent(AbstractMutableEvent e);

    /**
     * Query the user for modifying a Location.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param loc
     * @param addMore 
     * @return result If the editing finished normally, the object returned is not-null. Otherwise, the result is null.
     * @see EntityEditor
     */
    EntityEditor<AbstractLocation> editLocation(AbstractMutableLocation loc, boolean addMore);

    /**
     * Query the user for modifying a Stage.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param stg The stage.
     * @param addMore 
     * @return result If the editing finished normally, the object returned is not-null. Otherwise, the result is null.
     * @see EntityEditor
     */
    EntityEditor<AbstractStage> editStage(AbstractMutableStage stg, boolean addMore);

    /**
     * Query the user for modifying a Sighting.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param sgt
     * @return result If the editing finished normally, the object returned is not-null. Otherwise, the result is null.
     * @see EntityEditor
     */
    EntityEditor<AbstractSighting> editSighting(AbstractMutableSighting sgt);
    
    /**
     * Query the user for adding multiple new Competitors.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param div The Division to add the Competitors to.
     * @see MultiEntityEditor
     */     
    void massAddCompetitors(AbstractDivision div);

    /**
     * Query the user for adding multiple new Sightings.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param loc The Location to add the Sightings to.
     * @see MultiEntityEditor
     */     
    void massAddSighting(AbstractLocation loc);
    
    /**
     * Query the user for adding multiple new Sightings.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param cpt The Checkpoint to add the Sightings to.
     * @see MultiEntityEditor
     */     
    void massAddSighting(AbstractCheckpoint cpt);

    /**
     * Query the user for modifying multiple Sightings.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param refs The references to the Sightings to modify.
     * @see MultiEntityEditor
     */ 
    MultiEntityEditor<AbstractSighting> massEditSightings(Collection<EntityReference> refs);
    
    /**
     * Query the user for modifying multiple Competitors.
     * 
     * This method directly controls the frontend and should only be invoked
     * from within an GUI thread.
     * 
     * @param refs The references to the Competitors to modify.
     * @see MultiEntityEditor
     */ 
    MultiEntityEditor<AbstractCompetitor> massEditCompetitors(Collection<EntityReference> refs);
    
    /**
     * Reload the navigation panel.
     */
    void reloadNavigation();

    /**
     * Show a Checkpoint in the data view panel.
     * 
     * This is a small overview panel showing the data
     * for the given checkpoint.
     * 
     * @param cpt 
     * @param tabLabel 
     */
    void showCheckpoint(AbstractCheckpoint cpt, String tabLabel);

    /**
     * Show a Competitor in the data view panel.
     * 
     * This is a small overview panel showing the data
     * for the given competitor.
     * 
     * @param cmp 
     * @param tabLabel 
     */
    void showCompetitor(AbstractCompetitor cmp, String tabLabel);

    /**
     * Show a Division in the data view panel.
     * 
     * This is a small overview panel showing the data
     * for the given division.
     * 
     * @param div
     * @param tabLabel
     */
    void showDivision(AbstractDivision div, String tabLabel);

    /**
     * Show an event in the data view panel.
     * 
     * This is a small overview panel showing the data
     * for the given event.
     * 
     * @param evt 
     * @param tabLabel 
     */
    void showEvent(AbstractEvent evt, String tabLabel);

    /**
     * Show a Location in the data view panel.
     * 
     * This is a small overview panel showing the data
     * for the given location.
     * 
     * @param loc 
     * @param tabLabel 
     */
    void showLocation(AbstractLocation loc, String tabLabel);

    /**
     * Show a Stage in the data view panel.
     * 
     * This is a small overview panel showing the data
     * for the given stage.
     * 
     * @param stg 
     * @param tabLabel 
     */
    void showStage(AbstractStage stg, String tabLabel);

    /**
     * Show a popup for a miscellaneous error / problem with a message..
     *
     * @param message The error longer description
     * @param title The error short title
     */
    void showErrorDialog(String message, String title);

    /**
     * Show a popup for a miscellaneous error / problem with stack trace.
     *
     * @param messageBefore The text before the exception's message
     * @param cause The exception
     * @param messageAfter The text after the exception's message
     * @param title The error short title
     */
    void showErrorDialog(String messageBefore, Throwable cause, String messageAfter, String title);

    /**
     * Set the title of the panel.
     *
     * @param str The Title of the panel
     */
    void setPanelTitle(String str);

    /**
     * Set whether this window is visible
     *
     * @param visible The visibility status
     */
    void setVisible(boolean visible);    
    
}
