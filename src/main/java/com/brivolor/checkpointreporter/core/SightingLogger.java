package com.brivolor.checkpointreporter.core;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.Database;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Logs competitor sightings to the database.
 * 
 * Competitors are sighted at specific locations and logged to the database.
 */
public class SightingLogger {
    
    private final AbstractLocation location;
    private final CompetitorsTable cmpTbl;

    public static AbstractSighting logCompetitorAtCheckpoint(AbstractCompetitor cmp, AbstractCheckpoint cpt, 
            ZonedDateTime time) throws DatabaseException {
        return cpt.getLocation()
                .addSighting()
                .setCompetitor(cmp)
                .setCheckpoint(cpt)
                .setActualDateTime(time)
                .setIsSent(false)
                .commit();        
    }
    
    public SightingLogger(AbstractLocation location) {
        final Database db = location.getDatabase();
        this.cmpTbl = db.getCompetitorsTable();
        this.location = location;
    }

    public AbstractSighting logCompetitor(ZonedDateTime time, int number) throws DatabaseException {
        
        /* Iterate over all competitors with matching number and find the right division */
        for (AbstractCompetitor cmp : cmpTbl.getCompetitorsByNumber(number)) {
            
            // Check if the competitor has finished at the moment
            if (cmp.getFinishTime()!=null&&time.compareTo(cmp.getFinishTime())>=0) continue;
            
            // Order all checkpoints and check if any checkpoints are left
            final List<AbstractCheckpoint> checkpoints = getDivisionCheckpoints(cmp.getDivision(),time);
            if (checkpoints.isEmpty()) continue;
            
            /* Hierarchy:
                1. Competitor has not been seen -> seen on first checkpoint
                2. Competitor has been seen somewhere in sequence -> seen on first unseen checkpoint
                3. First unseen checkpoint is the last one -> mark finished and treat as 2.
                4. Otherwise, store as simple sighting with no checkpoint 
            */
            
            // Competitor not seen yet but has a start time
            if (!cmp.hasBeenSeen()&&cmp.getStartTime()!=null) {
                
                // Mark active and log at the first checkpoint
                cmp = cmp.markActive(time);
                return location.addSighting()
                        .setActualDateTime(time).setCheckpoint(checkpoints.get(0)).setCompetitor(cmp)
                        .setIsSent(false).commit();
            }
            
            final Set<RecordID> visited = new TreeSet<>();
            for (AbstractSighting sgt : cmp.getSightings()) visited.add(sgt.getCheckpointId());
            
            // Find first unvisited checkpoint
            for (AbstractCheckpoint cpt :  checkpoints) {
                
                // Skip checkpoints already seen
                if (visited.contains(cpt.getId())) continue;
                
                // Last checkpoint reached, competitor finished
                if (cpt==checkpoints.get(checkpoints.size()-1))
                    cmp.markFinished(time);
                
                return location.addSighting().setActualDateTime(time).setCheckpoint(cpt).setCompetitor(cmp).setIsSent(false).commit();
            }
        }
        
        // No matching competitor, log the bare number
        return location.addSighting().setActualDateTime(time).setCompetitor(number).setIsSent(false).commit();
    }
    
    private List<AbstractCheckpoint> getDivisionCheckpoints(AbstractDivision div, ZonedDateTime timeNow) throws DatabaseException {
        LinkedList<AbstractCheckpoint> list = new LinkedList<>();
        
        final ArrayList<AbstractStage> stages = new ArrayList<>(div.getStages());
        stages.sort(null);
        for (AbstractStage stg : stages) list.addAll(getStageCheckpoints(stg,timeNow));
        
        return new ArrayList<>(list);
    }
    
    private List<AbstractCheckpoint> getStageCheckpoints(AbstractStage stg, ZonedDateTime timeNow) throws DatabaseException {
        LinkedList<AbstractCheckpoint> list = new LinkedList<>();
        
        // Extract only those not finished
        for (AbstractCheckpoint cpt : stg.getCheckpoints())
            if (cpt.getFinishTime()==null||cpt.getFinishTime().compareTo(timeNow)>0)
                list.add(cpt);
        
        ArrayList<AbstractCheckpoint> sortList = new ArrayList<>(list);
        sortList.sort(null);
        return sortList;
    }
    
    private AbstractSighting getLastSeen(AbstractCompetitor cmp) throws DatabaseException {
        AbstractSighting last = null;
        
        for (AbstractSighting sgt : cmp.getSightings()) {
            if (sgt.getLocationId().equals(sgt.getLocationId())) {
                if (last==null||last.getActualDateTime().compareTo(sgt.getActualDateTime())>0)
                    last = sgt;
            }
        }
        
        return last;
    }
    
}
