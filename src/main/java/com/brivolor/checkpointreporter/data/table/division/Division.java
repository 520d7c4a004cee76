/*
 * Immutable division snapshot holding an event id and a name. New instances come only from the two
 * change-set factories, which the entity manager calls when an insert or update is applied.
 * Editing goes through update(), which wraps this snapshot in a MutableDivision.
 */
package com.brivolor.checkpointreporter.data.table.division;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

class Division extends AbstractDivision {
    
    
    private final RecordID event;
    private final String name;
    
    
    
    public static Division fromInsertChangeSet(DivisionsEntityManager table, ChangeSet cs) throws UnknownFieldException, FieldParseException {
        RecordID event = cs.getRecordId("event");
        String name =    cs.getString("name");
        
        return new Division(table, cs.getTargetRecordId(),
                    event, name
                );
    }

    @Override
    public String getLabel() {
        return getName();
    }
    
    /**
     * Builds a new snapshot rather than changing the old one. Fields present in the change set win
     * and absent ones are copied from old, so an update that sets only the name keeps the old
     * event id.
     */
    public static Division fromUpdateChangeSet(DivisionsEntityManager table, ChangeSet cs, AbstractDivision old) throws UnknownFieldException, FieldParseException {
        RecordID event;
        if (cs.hasField("event")) {
            event = cs.getRecordId("event");
        } else {
            event = old.getEventId();
        }
        
        String name;
        if (cs.hasField("name")) {
            name =    cs.getString("name");
        } else {
            name = old.getName();
        }

        return new Division(table, cs.getTargetRecordId(),
                event, name
            );
    }

    

    @Override
    public RecordID getEventId() {
        return event;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns a fresh editor on each call; changes reach the table only through that editor's
     * commit.
     */
    @Override
    public AbstractMutableDivision update() {
        return new MutableDivision((DivisionsEntityManager) getEntityManager(), this);
    }
    
    /**
     * Deletion goes straight to the entity manager by this record's id.
     */
    @Override
    public void delete() throws DatabaseException {
        getEntityManager().delete(getId());
    }

    private Division(DivisionsEntityManager table, RecordID id, RecordID event, String name) {
        super(table, id);
        this.event = event;
        this.name = name;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Division ");
        sb.append(getId());
        sb.append(" Event ID: ");
        sb.append(getEventId());
        sb.append(" Name: ");
        sb.append(getName());
        sb.append(">");
        
        return sb.toString();
    }
}
