package com.brivolor.checkpointreporter.core;

import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;

import java.time.ZonedDateTime;
import java.util.logging.Logger;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.SEVERE;

/**
 * Identify competitors from their number for the given context.
 * 
 * Competitor numbers are typically reused over multiple divisions at a given
 * event giving rise to ambiguous identifiers. This class attempts to resolve
 * that ambiguity by providing different levels of disambiguation based on the
 * selected context (Checkpoint, Division, Location or Event).
 */
public class CompetitorIdentifier {
    private static final Logger logger = Logger.getLogger(CompetitorIdentifier.class.getCanonicalName());
    
    public static CompetitorIdentifier fromCheckpoint(AbstractCheckpoint cpt) {
        final AbstractDivision div = cpt.getStage().getDivision();
        return new CompetitorIdentifier(cpt.getDatabase().getCompetitorsTable(), div, null, div.getEvent());
    } 
    
    public static CompetitorIdentifier fromDivision(AbstractDivision div) {
        return new CompetitorIdentifier(div.getDatabase().getCompetitorsTable(), div, null, div.getEvent());
    } 
    
    public static CompetitorIdentifier fromLocation(AbstractLocation loc) {
        return new CompetitorIdentifier(loc.getDatabase().getCompetitorsTable(), null, loc, loc.getEvent());
    }

    public static CompetitorIdentifier fromEvent(AbstractEvent evt) {
        return new CompetitorIdentifier(evt.getDatabase().getCompetitorsTable(), null, null, evt);
    }
    
    private AbstractDivision div;
    private AbstractLocation loc;
    private AbstractEvent evt;
    private final CompetitorsTable cmpTbl;
    
    private CompetitorIdentifier(CompetitorsTable cmpTbl, AbstractDivision div, AbstractLocation loc, AbstractEvent evt) {
        this.cmpTbl = cmpTbl;
        this.div = div;
        this.loc = loc;
        this.evt = evt;
    }
    
    /**
     * Resolve a competitor number at the current timestamp for this context.
     * 
     * When operating on a Division, only competitors in that are considered.
     * For a Location, only competitors of a division with a checkpoint at that
     * location are valid candidates. Finally, when operating on a whole event,
     * all competitors are considered. Competitors which have finished are skipped.
     * Otherwise the first matching candidate is chosen.
     * 
     * @param number The competitor number
     * @return If found, the first matching candidate, <t>null</t> otherwise.
     * @see #resolve(java.time.ZonedDateTime, int) 
     */
    public AbstractCompetitor resolve(int number) {
        return resolve(evt.getTime(), number);
    }
    
    /**
     * Resolve a competitor number at a given timestamp for this context.
     * 
     * When operating on a Division, only competitors in that are considered.
     * For a Location, only competitors of a division with a checkpoint at that
     * location are valid candidates. Finally, when operating on a whole event,
     * all competitors are considered. Competitors which have finished are skipped.
     * Otherwise the first matching candidate is chosen.
     * 
     * @param number The competitor number
     * @param ts The timestamp
     * @return If found, the first matching candidate, <t>null</t> otherwise.
     * @see #resolve(int) 
     */    
    public AbstractCompetitor resolve(ZonedDateTime ts, int number) {
        logger.log(FINEST, "Resolve competitor {0} at {1} for division {2}", new Object[]{number, ts, div});
        final long tsMillis = ts.toInstant().toEpochMilli();
        
        for (AbstractCompetitor cmp : cmpTbl.getCompetitorsByNumber(number)) {
            logger.log(FINEST, "Candidate: {0}", cmp);
            
            // Check if competitor is/was active at this point in time
            if (cmp.getFinishTime()!=null) {
                long cmpFinishMillis = cmp.getFinishTime().toInstant().toEpochMilli();
                if (tsMillis>cmpFinishMillis) {
                    logger.log(FINER, "Competitor {0} is finished", cmp);
                    continue;
                }
            }
            
            if (div!=null) {
                if (cmp.getDivisionId().equals(div.getId())) {
                    logger.log(FINE, "Choosing {0} for #{1} matching division {2}", new Object[]{cmp, number, div});
                    return cmp;
                }
                continue;
            }
            
            if (loc!=null) {
                try {
                    // Check if competitor is/was active at this location at current time (number fits at time)
                    logger.log(FINEST, "Checking all locations at {0}", loc);
                    for (AbstractCheckpoint cpt : loc.getCheckpoints()) {
                        final AbstractDivision div = cpt.getStage().getDivision();
                        logger.log(FINEST, "Checkpoint {0} (Division {1})", new Object[]{cpt, div});
                        
                        if (cpt.getFinishTime()!=null) {
                            long cptFinishMillis = cpt.getFinishTime().toInstant().toEpochMilli();
                            if (tsMillis>cptFinishMillis) {
                                logger.log(FINER, "Checkpoint {0} is finished", cpt);
                                continue;
                            }
                        }
                        
                        if (div.getId().equals(cmp.getDivisionId())) {
                            logger.log(FINE, "Choosing {0} for #{1} at checkpoint {2}", new Object[]{cmp, number, cpt});
                            return cmp;
                        }   
                    }
                }catch (DatabaseException ex) {
                    logger.log(SEVERE, "Failed to match on location", ex);
                }
                continue;
            }
            
            // We could not match so we just choose the first one...
            logger.log(FINE, "Choosing {0} for #{1} (first match)", new Object[]{cmp, number});
            return cmp;
        }
        logger.log(FINE, "Competitor #{0} could not be resolved", number);
        return null;
    }
    
    /**
     * Set the Division context.
     * 
     * @param div 
     */
    public void setDivision(AbstractDivision div) {
        this.div = div;
        setEvent(div.getEvent());
    }
    
    /**
     * Set the Location context.
     * 
     * @param loc 
     */
    public void setLocation(AbstractLocation loc) {
        this.div = null;
        this.loc = loc;
        setEvent(loc.getEvent());
    }
    
    /**
     * Set the Checkpoint context.
     * 
     * @param cpt 
     */
    public void setCheckpoint(AbstractCheckpoint cpt) {
        setDivision(cpt.getStage().getDivision());
    }
    
    /**
     * Set the Event context.
     * 
     * @param evt 
     */
    public void setEvent(AbstractEvent evt) {
        this.evt = evt;
    }
    
}
