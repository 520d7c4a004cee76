/*
 * Builds the read-only in-memory form of a sighting row from change sets and renders it as a label
 * or a debug string. fromInsertChangeSet reads a complete new row, while fromUpdateChangeSet lays
 * an update over the previous sighting and keeps the old value of any field the update leaves out.
 * Both factories first work out the time zone from the location, so date/time fields are parsed in
 * that zone. Competitor and checkpoint are each held either as a record ID or as a plain number,
 * never both. Edits go through a MutableSighting from update(), and deletion goes through the
 * entity manager.
 */
package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ChangeSet;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;
import com.brivolor.checkpointreporter.data.table.location.AbstractLocation;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Class Sighting represents a real Sighting row in the Sightings table.
 * It's never instantiated directly but rather through its static change set factories.
 *
 */
class Sighting extends AbstractSighting {
    private ZonedDateTime reportedDateTime;
    private ZonedDateTime actualDateTime;
    private RecordID checkpoint;
    private RecordID competitor;
    private RecordID location;
    private Integer competitorNumber;
    private Integer checkpointNumber;
    private String comment;
    private boolean sent;

    /**
     * Looks the location up through the database's locations table and returns its effective time
     * zone, which the factories use to parse date/time fields.
     */
    public static ZoneId getZoneIdForLocationId(SightingsEntityManager table, RecordID location){
        try {
            return table.getDatabase().getLocationsTable().getEntityById(location).getEffectiveTZ();
        }
        catch (EntityNotFoundException ex) {
            return ZoneId.of("UTC");
        }
    }

    /**
     * Location, isSent and actualDateTime are read without a presence check, while comment and
     * reportedDateTime are optional and default to null. The ID of the new row comes from the
     * change set's target record.
     */
    public static Sighting fromInsertChangeSet(SightingsEntityManager table, ChangeSet cs) throws UnknownFieldException, FieldParseException {
        RecordID location = cs.getRecordId("location");
        // The zone has to be known before actualDateTime and reportedDateTime are parsed, because
        // both are read in it.
        ZoneId tz = getZoneIdForLocationId(table, location);
        Boolean sent = cs.getBoolean("isSent");
        ZonedDateTime actualDateTime =  cs.getDateTime( "actualDateTime", tz);
        String comment;
        ZonedDateTime reportedDateTime;
        RecordID competitor;
        Integer competitorNumber;
        RecordID checkpoint;
        Integer checkpointNumber;
        if (cs.hasField( "comment"))
            comment = cs.getNullableString( "comment");
        else
            comment = null;
        if (cs.hasField( "reportedDateTime"))
            reportedDateTime = cs.getNullableDateTime( "reportedDateTime", tz);
        else
            reportedDateTime = null;
        // A non-null competitor ID wins over competitorNumber. A change set with competitor=R7 and
        // competitorNumber=12 stores R7 and drops 12, so only one form is kept.
        if (cs.hasNotNullField( "competitor")) {
            competitor = cs.getRecordId("competitor");
            competitorNumber = null;
        }
        else if (cs.hasNotNullField( "competitorNumber")){
            competitor = null;
            competitorNumber = cs.getInteger( "competitorNumber");
        }
        else {
            competitor = null;
            competitorNumber = null;
        }
        if (cs.hasNotNullField( "checkpoint")){
            checkpoint = cs.getRecordId( "checkpoint");
            checkpointNumber = null;
        }
        else if (cs.hasNotNullField( "checkpointNumber")){
            checkpoint = null;
            checkpointNumber = cs.getInteger( "checkpointNumber");
        }
        else{
            checkpoint = null;
            checkpointNumber = null;
        }
        return new Sighting( table, cs.getTargetRecordId(), checkpoint, competitor, location, reportedDateTime,
                actualDateTime, competitorNumber, checkpointNumber, comment, sent);
    }

    /**
     * Each field the update does not mention keeps its value from old. The ID comes from the
     * change set, not from old.
     */
    public static Sighting fromUpdateChangeSet(SightingsEntityManager table, ChangeSet cs, AbstractSighting old) throws UnknownFieldException, FieldParseException {
        RecordID location;
        if (cs.hasField( "location"))
            location = cs.getRecordId("location");
        else
            location = old.getLocationId();
        // The zone follows the new location when it changes, but only date/times present in this
        // update are parsed in it. A kept actualDateTime keeps its old zone.
        ZoneId tz = getZoneIdForLocationId( table, location);
        boolean sent;
        if (cs.hasField( "isSent"))
            sent = cs.getBoolean( "isSent");
        else
            sent = old.isSent();
        ZonedDateTime actualDateTime;
        if (cs.hasField( "actualDateTime"))
            actualDateTime = cs.getDateTime("actualDateTime", tz);
        else
            actualDateTime = old.getActualDateTime();
        String comment;
        if (cs.hasField( "comment"))
            comment = cs.getNullableString( "comment");
        else
            comment = old.getComment();
        ZonedDateTime reportedDateTime;
        if (cs.hasField( "reportedDateTime"))
            reportedDateTime = cs.getNullableDateTime( "reportedDateTime", tz);
        else
            reportedDateTime = old.getReportedDateTime();
        RecordID competitor;
        Integer competitorNumber;
        RecordID checkpoint;
        Integer checkpointNumber;
        if (cs.hasNotNullField( "competitor")) {
            competitor = cs.getRecordId("competitor");
            competitorNumber = null;
        }
        else if (cs.hasNotNullField( "competitorNumber")){
            competitor = null;
            competitorNumber = cs.getInteger( "competitorNumber");
        }
        else if (cs.hasField( "competitor") || cs.hasField( "competitorNumber")){
            competitor = null;
            competitorNumber = null;
        }
        else{
            competitor = old.getCompetitorId();
            competitorNumber = old.getCompetitorNumber();
        }
        if (cs.hasNotNullField( "checkpoint")){
            checkpoint = cs.getRecordId( "checkpoint");
            checkpointNumber = null;
        }
        else if (cs.hasNotNullField( "checkpointNumber")){
            checkpoint = null;
            checkpointNumber = cs.getInteger( "checkpointNumber");
        }
        else if (cs.hasField( "checkpoint") || cs.hasField( "checkpointNumber")){
            checkpoint = null;
            checkpointNumber = null;
        }
        else{
            checkpoint = old.getCheckpointId();
            checkpointNumber = old.getCheckpointNumber();
        }
        return new Sighting( table, cs.getTargetRecordId(), checkpoint, competitor, location, reportedDateTime,
                actualDateTime, competitorNumber, checkpointNumber, comment, sent);
    }

    /**
     * The location part uses the first available of checkpoint label, checkpoint number, location
     * label or raw location ID. The competitor part falls back to the number, then "unknown". For
     * example, this gives "Checkpoint# 5 at <actual time> Competitor: 12".
     */
    @Override
    public String getLabel() {
        AbstractLocation loc = getLocation();
        AbstractCheckpoint cpt = getCheckpoint();
        Integer cptNum = getCheckpointNumber();
        AbstractCompetitor cmp = getCompetitor();
        Integer cmpNum = getCompetitorNumber();
        String locStr;
        if (cpt != null)
            locStr = "Checkpoint " + cpt.getLabel();
        else if (cptNum != null)
            locStr = "Checkpoint# " + cptNum;
        else if (loc != null)
            locStr = "Location " + loc.getLabel();
        else
            locStr = "Location " + getLocationId();
        String cmpStr;
        if (cmp != null)
            cmpStr = cmp.getLabel();
        else if (cmpNum != null)
            cmpStr = cmpNum.toString();
        else
            cmpStr = "unknown";
        // The actual time appears in ZonedDateTime's ISO-like form, zone included.
        return locStr + " at " + getActualDateTime() + " Competitor: " + cmpStr;
    }

    @Override
    public RecordID getLocationId()
    {
        return location;
    }
    @Override
    public RecordID getCheckpointId()
    {
        return checkpoint;
    }
    @Override
    public RecordID getCompetitorId()
    {
        return competitor;
    }
    @Override
    public ZonedDateTime getActualDateTime()
    {
        return actualDateTime;
    }
    @Override
    public ZonedDateTime getReportedDateTime()
    {
        return reportedDateTime;
    }
    @Override
    public Integer getCompetitorNumber() {
        return competitorNumber;
    }
    @Override
    public Integer getCheckpointNumber() {
        return checkpointNumber;
    }
    @Override
    public String getComment() {
        return comment;
    }
    /**
     * The primitive field is boxed, so this never returns null.
     */
    @Override
    public Boolean isSent() {
        return sent;
    }
    /**
     * The entity manager is cast to SightingsEntityManager, which the private constructor's
     * parameter type guarantees.
     */
    @Override
    public AbstractMutableSighting update()
    {
        return new MutableSighting((SightingsEntityManager) getEntityManager(), this);
    }

    /**
     * The row is removed through the entity manager by ID.
     */
    @Override
    public void delete() throws DatabaseException {
        getEntityManager().delete(getId());
    }

    /**
     * Checkpoint and competitor follow the same ID-before-number order as getLabel. Comment, the
     * Sent flag and reported time are appended only when present.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Sighting ");
        sb.append(getId());
        sb.append( " Location ID: ");
        sb.append(getLocationId());
        if (getCheckpointId() != null) {
            sb.append( " Checkpoint ID: ");
            sb.append(getCheckpointId());
        }
        else if (getCheckpointNumber() != null){
            sb.append( " Checkpoint#: ");
            sb.append(getCheckpointNumber());
        }
        if (getCompetitorId() != null) {
            sb.append( " Competitor ID: ");
            sb.append(getCompetitorId());
        }
        else if (getCompetitorNumber() != null){
            sb.append( " Competitor#: ");
            sb.append(getCompetitorNumber());
        }
        sb.append( " Actual Date/Time: " );
        sb.append(getActualDateTime().toString());
        if (getComment() != null)
        {
            sb.append( " Comment: " );
            sb.append( getComment());
        }
        if (isSent()){
            sb.append( " Sent");
        }
        if (getReportedDateTime() != null) {
            sb.append( " Reported Date/Time: " );
            sb.append(getReportedDateTime().toString());
        }
        sb.append(">");
        return sb.toString();
    }


    /**
     * Private constructor called only by the static change set factories.
     */
    private Sighting(SightingsEntityManager table, RecordID id, RecordID checkpoint, RecordID competitor,
                     RecordID location, ZonedDateTime reportedDateTime, ZonedDateTime actualDateTime,
                     Integer competitorNumber, Integer checkpointNumber, String comment, boolean sent)
    {
        // The base class holds the table and ID used by getId() and getEntityManager().
        super(table, id);
        this.checkpoint = checkpoint;
        this.competitor = competitor;
        this.location = location;
        this.reportedDateTime = reportedDateTime;
        this.actualDateTime = actualDateTime;
        this.competitorNumber = competitorNumber;
        this.checkpointNumber = checkpointNumber;
        this.comment = comment;
        this.sent = sent;
    }
}
