/*
 * Base for division records, which belong to an event and act as parents of stages and
 * competitors. Child lookups ask the entity manager's child-ID index and then resolve those IDs in
 * the stage or competitor table. The add methods return mutable children already pointed at this
 * division. Sorting and display use the name, and a leading number in the name sorts by value.
 */
package com.brivolor.checkpointreporter.data.table.division;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.SortKey;
import com.brivolor.checkpointreporter.data.table.TableEntityManager;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractMutableCompetitor;
import com.brivolor.checkpointreporter.data.table.event.AbstractEventChild;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.stage.AbstractMutableStage;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;

import java.util.Collection;

public abstract class AbstractDivision extends AbstractEventChild<AbstractDivision> {

    public AbstractDivision(TableEntityManager<AbstractDivision> table, RecordID id) {
        super(table, id);
    }

    
    
    public abstract String getName();


    /**
     * Collects the IDs linked under the "stages" relation and resolves them in the stage table.
     * The result is the value view of the returned map, so its order follows that map.
     */
    public Collection<AbstractStage> getStages() throws DatabaseException {
        return getDatabase()
                .getStagesTable()
                .getEntitiesById(
                        getEntityManager()
                                .getChildIDsOf(
                                        getId(),
                                        "stages"
                                )
                )
                .values();
    }
    
    /**
     * Only builds a mutable stage with its division set to this one; nothing is stored here.
     */
    public AbstractMutableStage addStage() {
        return getDatabase()
                .getStagesTable()
                .createStage()
                .setDivision(this);
    }
    
    
    public Collection<AbstractCompetitor> getCompetitors() throws DatabaseException {
        return getDatabase()
                .getCompetitorsTable()
                .getEntitiesById(
                        getEntityManager()
                                .getChildIDsOf(
                                        getId(),
                                        "competitors"
                                )
                )
                .values();
    }
    
    /**
     * Same pattern as addStage: returns a mutable competitor already assigned to this division,
     * not yet stored.
     */
    public AbstractMutableCompetitor addCompetitor() {
        return getDatabase()
                .getCompetitorsTable()
                .createCompetitor()
                .setDivision(this);
    }
    
    

    public abstract AbstractMutableDivision update();

    public abstract void delete() throws DatabaseException;

    
    @Override
    public String toString() {
        return "<" + getClass().getCanonicalName() + " " + getId() +
                " Event: " + getEventId() +
                " Name: " + getName() + ">";
    }
    
    
    /**
     * Sorts numerically on a numeric prefix of the name field
     * @return SortKey sorting by event, numeric name prefix, name then ID
     */
    @Override
    public SortKey[] getSortKeys() {
        // Example: "12B Relay" gives 12 and "Open" gives 0. So "2 Short" gets 2 and "10 Long" gets
        // 10, which compare numerically, whereas the strings alone would put "10" first. An empty
        // name gives 0.
        String name = getName();
        int number = 0;
        
        // Build number from start of string until leading non-digit
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c>='0' && c<='9') {
                number *= 10;
                number += c - '0';
            } else {
                break;
            }
        }
        
        // Class name and event come before the number, so divisions are grouped per event before
        // numeric ordering. Name and then ID break ties between equal numbers.
        return SortKey.makeTuple(new Object[]{
                getClass().getCanonicalName(),
                getEventId(),
                number, name, getId()
        });
    }
}
