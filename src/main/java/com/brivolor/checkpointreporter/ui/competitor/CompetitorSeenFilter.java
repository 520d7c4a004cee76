/*
 * Decides which competitors to hide for the checkpoint held by a sightings table model. It hides
 * competitors whose finish time is at or before the checkpoint's close, and those whose ID is a
 * key in a map of sightings. A true result from isFiltered means the competitor is excluded.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.ui.models.EntitySubsetFilter;
import com.brivolor.checkpointreporter.ui.sighting.CheckpointSightingsTableModel;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filter out competitors which have been seen
 */
class CompetitorSeenFilter implements EntitySubsetFilter<AbstractCompetitor> {
    
    /**
     * Held as given, not copied, so later changes the caller makes to the map affect filtering;
     * only key presence is checked.
     */
    private final Map<RecordID, AbstractSighting> sightingsByCmp;
    private final CheckpointSightingsTableModel sgtModel;
    
    public CompetitorSeenFilter(CheckpointSightingsTableModel sgtModel, 
            Map<RecordID, AbstractSighting> sightingsByCmp) {
        this.sgtModel = sgtModel;
        this.sightingsByCmp = sightingsByCmp;
    }

    @Override
    public boolean isFiltered(AbstractCompetitor entity) {
        // The checkpoint is read from the model on every call rather than stored.
        AbstractCheckpoint cpt = sgtModel.getParent();
        // Use the checkpoint's finish time, falling back to its time if unset
        ZonedDateTime cptFinishTime = cpt.getFinishTime();
        if (cptFinishTime == null) cptFinishTime = cpt.getTime();
        // Example: the checkpoint closes at 12:00. A finish at 11:30 or 12:00 is hidden, while a
        // finish at 12:05 or no finish goes on to the seen check. A competitor with a finish time
        // needs a checkpoint with a finish time or a time.
        ZonedDateTime cmpFinishTime = entity.getFinishTime();
        // First exclude anyone that finished before the checkpoint closes
        if (cmpFinishTime != null && 
                (cmpFinishTime.isBefore(cptFinishTime) || 
                cmpFinishTime.isEqual(cptFinishTime))) {
            logger.log(Level.FINEST, "Competitor {0} finishes before checkpoint {1} closes",
                    new Object[]{entity, cpt});
            return true;
        }
        // Then exclude anyone that is already seen
        boolean seen = sightingsByCmp.containsKey(entity.getId());
        logger.log(Level.FINEST, "Competitor {0} seen at {1}?  {2}",
                new Object[]{entity, cpt, seen});
        // True means the competitor already has a sighting and is excluded.
        return seen;
    }

    private static final Logger logger = Logger.getLogger(CompetitorSeenFilter.class.getCanonicalName());
    
}
