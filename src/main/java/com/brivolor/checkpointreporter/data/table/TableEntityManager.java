package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Interface defining the basic methods we need to modify, read, and 
 * query entity tables.
 * 
 * It provides the methods {@link Table} calls directly.
 * 
 * @param <T> type of entity class that we're caching and managing
 */
public interface TableEntityManager<T extends BaseEntity>
{
    /**
     * Get name of our table
     * @return table name
     */
    public String getName();
    
    /**
     * Get table manager is attached to
     * @return table
     */
    public Table<T> getTable();
    
    /**
     * Get the database we're part of
     * @return containing database
     */
    public Database getDatabase();
        
    /** Current number of entities in this table 
     * @return number of entities cached in this table
     */
    public int size();
    
    /**
     * Gets actual entities from table
     * @return collection of entities
     */
    public Collection<T> getContent();
    
    /**
     * Gets specific entity from table by ID
     * 
     * @param id ID of entity
     * @return fetched entity
     * @throws EntityNotFoundException if not found
     */
    public T getEntityById( RecordID id )
        throws EntityNotFoundException;
    
    /**
     * Gets specific entities from table by ID
     * 
     * @param ids IDs of entities
     * @return map with fetched entities
     */
    public Map<RecordID,T> getEntitiesById( Iterable<RecordID> ids );
    
    /**
     * Detect if any entities have the given ID as parent
     * @param id ID to search for
     * @return true if entities exist with given parent ID
     */
    public boolean haveChildrenOf(RecordID id);
    
    
    /**
     * Looks for the IDs of all entities whose parent matches a given ID 
     * for this table
     *  
     * @param id ID of parent entity to search for
     * @return set of all IDs of entities matching criterion
     */
    public Set<RecordID> getChildIDsOf (RecordID id );
    
    /**
     * Detect if any entities of a given child table have the given ID as parent
     * @param id ID to search for
     * @param table name of the child table to search in
     * @return true if entities exist with given ID
     */
    public boolean haveChildrenOf (RecordID id, String table);
    
    /**
     * Looks for the IDs of all entities whose parent matches a given ID 
     * in a given child table
     * @param id ID of parent entity to search for
     * @param table name of the child table to search in
     * @return set of all IDs of entities matching criterion
     */
    public Set<RecordID> getChildIDsOf(RecordID id, String table);
    
    /**
     * Detect if any entities match a given boolean value for a given field
     * @param field field to search for
     * @param value boolean to search for
     * @return true if entities exist with given boolean
     */
    public boolean haveEntitiesMatching(String field, boolean value);
    
    /**
     * Get IDs of entities matching a given boolean value for a given field
     * @param field field to search for
     * @param value boolean to search for
     * @return set of matching IDs
     */
    public Set<RecordID> getEntityIDsMatching (String field, boolean value);
    
    /**
     * Detect if any entities match a given integer value for a given field
     * @param field field to search for
     * @param value integer to search for
     * @return true if entities exist with given integer
     */
    public boolean haveEntitiesMatching(String field, int value);
    
    /**
     * Get IDs of entities matching a given integer value for a given field
     * @param field field to search for
     * @param value integer to search for
     * @return set of matching IDs
     */
    public Set<RecordID> getEntityIDsMatching (String field, int value);
    
    /**
     * Detect if any entities match a given String value for a given field
     * @param field field to search for
     * @param value String to search for
     * @return true if entities exist with given String
     */
    public boolean haveEntitiesMatching(String field, String value);
    
    /**
     * Get IDs of entities matching a given String value for a given field
     * @param field field to search for
     * @param value String to search for
     * @return set of matching IDs
     */
    public Set<RecordID> getEntityIDsMatching (String field, String value);
    
    /**
     * Detect if any entities match a given ZonedDateTime value for a given field
     * @param field field to search for
     * @param value ZonedDateTime to search for
     * @return true if entities exist with given ZonedDateTime
     */
    public boolean haveEntitiesMatching(String field, ZonedDateTime value);
    
    /**
     * Get IDs of entities matching a given ZonedDateTime value for a given field
     * @param field field to search for
     * @param value ZonedDateTime to search for
     * @return set of matching IDs
     */
    public Set<RecordID> getEntityIDsMatching (String field, ZonedDateTime value);
    
    /**
     * Request from table to create a new entity changeset builder
     * @return {@link ChangeSetBuilder} for a new insert
     * @throws DatabaseException if the insert cannot be started
     */
    public ChangeSetBuilder beginInsert()
        throws DatabaseException;
    
    /**
     * Request from table to start editing attributes on a single {@link 
     * BaseEntity} entity in the table
     * 
     * @param id {@link RecordID} to update
     * @return {@link ChangeSetBuilder} for an update
     * @throws DatabaseException if update fails
     */
    public ChangeSetBuilder beginUpdate(RecordID id)
        throws DatabaseException;
    
    /**
     * Perform a check, then delete entity matching a record ID
     * @param recId ID of entity to delete from table
     * @throws DatabaseException if operations fails
     */
    public void delete( RecordID recId )
        throws DatabaseException;
    
    /**
     * Gets log file manager for table
     * @return factory
     */
    public LogRecordFactory getLogFile();
    
    /**
     * Flushes in-memory entity store.
     */
    public void clear();
    
    /**
     * Complete deletion, remove the entity from the cache and send notification
     * @param recId ID of entity to delete from table
     * @throws DatabaseException if operations fails
     */
    public void commitDelete( RecordID recId )
        throws DatabaseException;
    
    /**
     * Complete insert, used write new entity to cache and send notification
     * @param recordId ID associated with entity
     * @param entity entity to insert
     * @throws DatabaseException if operations fails
     */
    public void commitInsert (RecordID recordId, T entity)
        throws DatabaseException;
    
    /**
     * Complete an update and send any notifications
     * @param recordId ID associated with entity
     * @param entity updated entity
     * @throws DatabaseException  if operations fails
     */
    public void commitUpdate (RecordID recordId, T entity)
        throws DatabaseException;
    
    /**
     * Process deletion change set.
     * 
     * @param changeSet changes to parse
     * @throws DatabaseException if processing fails
     */
    public void processDelete( ChangeSet changeSet )
        throws DatabaseException;
    
    /**
     * Process insertion change set.
     * 
     * @param changeSet changes to parse
     * @throws DatabaseException if processing fails
     */
    public void processInsert( ChangeSet changeSet )
        throws DatabaseException;
    
    /**
     * Process update change set.
     * 
     * @param changeSet changes to parse
     * @throws DatabaseException if processing fails
     */
    public void processUpdate( ChangeSet changeSet )
        throws DatabaseException;
    
    /**
     * Preliminary validation for deletion of matching entity
     * @param changeSet changeset with record ID to delete
     * @throws DatabaseException if test fails
     */
    public void validateDelete( ChangeSet changeSet )
        throws DatabaseException;
    
    /**
     * Preliminary validation for insertions into table
     * @param changeSet changeset with fields to insert
     * @return entity validated for insertion
     * @throws DatabaseException if test fails
     */
    public T validateInsert( ChangeSet changeSet )
        throws DatabaseException;
    
    /**
     * Preliminary validation for updates to table
     * @param changeSet changeset with fields to update
     * @return entity validated for update
     * @throws DatabaseException if test fails
     */
    public T validateUpdate( ChangeSet changeSet )
        throws DatabaseException;
    
}
