/*
 * Lists the competitors of a checkpoint's division, filtered by a CompetitorSeenFilter that works
 * from sightings at that checkpoint. An inner CheckpointSightingsTableModel holds those sightings,
 * and its change events keep sightingsByCmp, a map from competitor id to one sighting, up to date.
 * After each event the competitor rows are reloaded so the filter sees the new index. init,
 * subscribe, unsubscribe and reload act on the sightings model before the competitor model.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.sighting.SightingsTable;
import com.brivolor.checkpointreporter.ui.sighting.CheckpointSightingsTableModel;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.event.TableModelEvent;

public class CheckpointCompetitorsToComeTableModel extends CompetitorsTableModel {
    private final CheckpointSightingsTableModel sgtModel;
    /**
     * Ordered by competitor id, with at most one sighting per competitor; it is passed to
     * seenFilter and kept current here.
     */
    private final Map<RecordID, AbstractSighting> sightingsByCmp = new TreeMap<>();
    
    private final CompetitorSeenFilter seenFilter;
    
    public CheckpointCompetitorsToComeTableModel(CompetitorsTable cmpTable, SightingsTable sgtTable, AbstractCheckpoint cpt) {
        // The competitor side takes the checkpoint's division as its parent.
        super(cmpTable, cpt.getDivision());
        
        sgtModel = new CheckpointSightingsTableModel(sgtTable, cpt, false, false);
        
        // seenFilter must exist before initFilters adds it, hence this order.
        seenFilter = new CompetitorSeenFilter(sgtModel, sightingsByCmp);
        
        initFilters();
        
        // Inserted and deleted row ranges update the index row by row; any other event type
        // rebuilds it.
        sgtModel.addTableModelListener((TableModelEvent tme) -> {
            switch (tme.getType()) {
                case TableModelEvent.DELETE:
                    // Reads rows first..last back through getEntityAt, so this needs the sightings
                    // model to still return the deleted entities at those rows when the event
                    // fires.
                    for (int i = tme.getFirstRow(); i <= tme.getLastRow(); ++i) {
                        removeSighting(sgtModel.getEntityAt(i));
                    }
                    break;
                    
                case TableModelEvent.INSERT:
                    for (int i = tme.getFirstRow(); i <= tme.getLastRow(); ++i) {
                        addSighting(sgtModel.getEntityAt(i));
                    }
                    break;
                    
                // Updates and whole-table changes (where Swing reports a last row of
                // Integer.MAX_VALUE) may touch any row, so the whole index is rebuilt.
                default:
                    reindexSightings();
                    break;
            }
            // Filter the competitors again against the changed index
            super.reload();
        });
    }

    @Override
    public void clearFilters() {
        // The superclass clear also drops seenFilter, so it is added again right after.
        super.clearFilters();
        
        initFilters();
    }
    
    @Override
    public void reload() {
        // Need to re-load competitors after sightings 
        reloadSightings();
        super.reload();
    }
    
    public AbstractCheckpoint getCheckpoint() {
        return sgtModel.getParent();
    }
    
    public void setCheckpoint(AbstractCheckpoint cpt) {
        // Both Checkpoint and Division must be re-set
        setParent(cpt.getDivision());
        
        sgtModel.setParent(cpt);
    }

    @Override
    public void init() {
        // The sightings model is initialised first so its data is ready before the competitor
        // model filters.
        sgtModel.init();
        super.init();
    }
    
    @Override
    public void subscribe() {
        sgtModel.subscribe();
        super.subscribe();
    }
    
    @Override
    public void unsubscribe() {
        sgtModel.unsubscribe();
        super.unsubscribe();
    }
    
    private void addSighting(AbstractSighting sgt) {
        // Sightings with no competitor id are not indexed. A later sighting of the same competitor
        // replaces the earlier one, so the last one added wins.
        if (sgt.getCompetitorId() != null) {
            logger.log(Level.FINEST, "Adding to index: {0}", sgt);
            sightingsByCmp.put(sgt.getCompetitorId(), sgt);
        }
    }
    
    private void removeSighting(AbstractSighting sgt) {
        if (sgt.getCompetitorId() != null) {
            // The index holds only one sighting per competitor,
            // so need to make sure we remove the right one...
            AbstractSighting esgt = sightingsByCmp.get(sgt.getCompetitorId());
            // Matching on sighting id means deleting an older sighting that was already replaced
            // leaves the newer indexed one alone.
            if (esgt != null && esgt.getId().equals(sgt.getId())) {
                logger.log(Level.FINEST, "Removing from index: {0}", sgt);
                sightingsByCmp.remove(sgt.getCompetitorId());
                // Another sighting of the same competitor keeps it in the index
                for (AbstractSighting other : sgtModel.getEntities()) {
                    if (sgt.getCompetitorId().equals(other.getCompetitorId()) && !sgt.getId().equals(other.getId())) {
                        addSighting(other);
                    }
                }
            }
        }
    }
    
    private void reloadSightings() {
        logger.log(Level.FINE, "Re-loading sightings model");
        sgtModel.reload();
        
        reindexSightings();
    }
    
    private void reindexSightings() {
        logger.log(Level.FINEST, "Clearing index");
        // Clearing first drops entries for sightings that no longer exist.
        sightingsByCmp.clear();
        logger.log(Level.FINEST, "Populating index");
        for (AbstractSighting sgt : sgtModel.getEntities()) {
            addSighting(sgt);
        }
    }

    private void initFilters() {
        // The one place seenFilter is installed; it runs at construction and after clearFilters.
        addFilter(seenFilter);
    }
}
