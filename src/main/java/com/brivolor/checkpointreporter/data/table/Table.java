package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Defines a table as a field type accessible to the application.
 * 
 * Tables are composed of {@link BaseEntity entities} managed by a
 * {@link BaseTableEntityManager}; changes are made through changesets
 * which are written to a log and then committed to the entity manager.
 * 
 * For convenience, all instances of {@link Table} implement 
 * {@link Iterable} as if they were collections of entities.
 * 
 * @param <T> type of entity managed by table
 */
public abstract class Table<T extends BaseEntity>
    implements Iterable<T>
{
    /** Logical name of ID field on all tables */
    public static String TABLE_ID_FIELD = "id";
    
    private final Database db;
    private final BaseTableEntityManager<T> entityManager;
    /**
     * Logger instance
     */
    protected Logger logger = Logger.getLogger(this.getClass().getName());
    
    /**
     * Constructor
     * @param db database in which table resides
     * @param entityManager table entity manager
     */
    public Table( Database db, BaseTableEntityManager<T> entityManager )
    {
        this.db = db;
        this.entityManager = entityManager;
    }

    /**
     * Defines initial state of table
     */
    public void initTable()
    {
        // Register our entity manager with the database
        this.getDatabase().registerTableEntityManager(this.getEntityManager());
    }
    
    /**
     * Gets database this table is associated with
     * @return database
     */
    public Database getDatabase()
    {
        return this.db;
    }
    
    /**
     * Returns logical name of table as used in {@link ChangeSet changesets}.
     * 
     * @return logical table name
     */
    public abstract String getName();
    
    /**
     * Return iterator for all entities managed by table
     * @return iterator
     */
    @Override
    public Iterator<T> iterator()
    {
        return this.getEntityManager().iterator();
    }
    
    /**
     * Retrieves contents of table as a collection
     * @return set of managed entities
     */
    public Collection<T> getContent()
    {
        return this.getEntityManager().getContent();
    }
    
    /**
     * Check whether table has the given entity
     * 
     * @param id entity to search for
     * @return true if entity is managed by the table
     */
    public boolean hasEntityWithId( RecordID id )
    {
        return this.getEntityManager().hasEntityWithId(id);
    }
    
    /**
     * Get an entity by ID
     * 
     * @param id ID of entity to fetch
     * @return matching entity
     * @throws EntityNotFoundException if no matching entity exists
     */
    public T getEntityById(RecordID id)
        throws EntityNotFoundException
    {
        return this.getEntityManager().getEntityById(id);
    }
    
    /**
     * Get a map of entities by ID
     * @param ids IDs of entities to fetch
     * @return map of record IDs to entities found
     */
    public Map<RecordID,T> getEntitiesById( Iterable<RecordID> ids )
    {
        return this.getEntityManager().getEntitiesById(ids);
    }
    
     /**
     * Begin an insert transaction on entity in this table.
     * 
     * Once an insert is committed, the ID of the new entity is returned
     * from the changeset.
     * 
     * @return ChangeSetBuilder instance
     * @throws DatabaseException if the changeset cannot be started
     */
    public ChangeSetBuilder beginInsert()
        throws DatabaseException
    {
        return new InsertTableChangeSet<>(this.getEntityManager());
    }
    
    /**
     * Begin an update transaction on entity in this table.
     * 
     * @param id ID of record to update
     * @return ChangeSetBuilder instance
     * @throws DatabaseException if the changeset cannot be started
     */
    public ChangeSetBuilder beginUpdate(RecordID id)
        throws DatabaseException
    {
        return new UpdateTableChangeSet<>(this.getEntityManager(), id);
    }
    
    /**
     * Delete an entity from the table.
     * 
     * @param id entity ID
     * @throws DatabaseException thrown if operation fails for any reason
     */
    public void deleteEntityById( RecordID id )
        throws DatabaseException
    {
        ChangeSetBuilder cs = new DeleteTableChangeSet<>(this.getEntityManager(), id);
        cs.commit();
    }
    
    /**
     * Registers an upstream foreign key mapping to another table
     * @param mapping mapping to register
     */
    public void registerUpstreamFkMap( ForeignKeyMapping mapping )
    {
        this.getEntityManager().registerUpstreamFkMap(mapping);
    }
    
    /**
     * Registers a downstream foreign key mapping to another table
     * 
     * @param mapping mapping to register
     */
    public void registerDownstreamFkMap( ForeignKeyMapping mapping )
    {
        this.getEntityManager().registerDownstreamFkMap(mapping);
    }
    
    /**
     * Adds a {@link DatabaseEventListener} to be notified when underlying
     * destination table changes (insert, modify or delete).
     * 
     * @param l listener to add
     */
    public void addDatabaseListener(DatabaseEventListener l)
    {
        this.getEntityManager().addDatabaseListener(l);
    }
    
    /**
     * Removes a {@link DatabaseEventListener} from the list of listeners notified 
     * when underlying
     * destination table changes (insert, modify or delete).
     * 
     * @param l listener to remove
     */
    public void removeDatabaseListener(DatabaseEventListener l)
    {
        this.getEntityManager().removeDatabaseListener(l);
    }
    
    // Entity manager access
    protected BaseTableEntityManager<T> getEntityManager()
    {
        return this.entityManager;
    }
}
