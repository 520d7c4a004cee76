/*
 * Lets a view report the event, division, location, competitor, stage and checkpoint tied to what
 * it shows.
 */
package com.brivolor.checkpointreporter.ui;

import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;

public interface EntityNavigator {
    public AbstractEvent getRelatedEvent();
    public AbstractDivision getRelatedDivision();
    public AbstractLocation getRelatedLocation();
    /**
     * May return null where the view has no such entity, as the checkpoint editor does for
     * competitors.
     */
    public AbstractCompetitor getRelatedCompetitor();
    public AbstractStage getRelatedStage();
    public AbstractCheckpoint getRelatedCheckpoint();
}
