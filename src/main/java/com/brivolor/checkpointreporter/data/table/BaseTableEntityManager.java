package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecordFactory;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.ReferenceException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for table entity managers that helps manage records
 *
 */
public abstract class BaseTableEntityManager<T extends BaseEntity> implements TableEntityManager<T>, Iterable<T> {
	private Table<T> table;
	private TableMapperInterface mapper;
	private LogRecordFactory logfile;
	private Map<RecordID, T> records;

	// foreign keys
	private final Map<String, ForeignKeyMapping> fkUpstreamMap;
	private final Map<String, ForeignKeyMapping> fkDownstreamMap;

	// indices
	private final Map<String, FieldValueMapping> indexMap;

	private final DatabaseEventRouter listenerRouter;

	protected Logger logger = Logger.getLogger(Table.class.getName());

	/**
	 * Constructor.
	 * 
	 * @param mapper
	 * @param logfile
	 */
	public BaseTableEntityManager(TableMapperInterface mapper, LogRecordFactory logfile) {
		this.mapper = mapper;
		this.logfile = logfile;
		this.records = new TreeMap<RecordID, T>();

		this.fkDownstreamMap = new TreeMap<String, ForeignKeyMapping>();
		this.fkUpstreamMap = new TreeMap<String, ForeignKeyMapping>();
		this.indexMap = new TreeMap<String, FieldValueMapping>();

		this.listenerRouter = new DatabaseEventRouter();
	}

	/**
	 * Set the wrapper associated with this entity manager
	 * 
	 * @param table
	 */
	public void setTable(Table<T> table) {
		logger.log(Level.FINEST, "Registered table instance for table {0}", table.getName());

		this.table = table;
	}

	/**
	 * Get the wrapper associated with this entity manager
	 * 
	 * @return
	 */
	@Override
	public Table<T> getTable() {
		return table;
	}
	
	/**
	 * Get a reference to the database containing this table
	 * @return 
	 */
	@Override
	public Database getDatabase() {
		return getTable().getDatabase();
	}
	
	/**
	 * Get the log file to which changes will be written
	 * @return
	 */
	@Override
	public LogRecordFactory getLogFile() {
		return logfile;
	}
	
	/**
	 * Get the table name
	 * 
	 * @return
	 */
	@Override
	public String getName() {
		return getTable().getName();
	}

	// ----- foreign key management -----

	/**
	 * Register a field as a foreign key to a field in another table
	 * 
	 * @param mapping
	 */
	public void registerUpstreamFkMap(ForeignKeyMapping mapping) {
		logger.log(Level.FINEST, "Registering upstream foreign key field {0}", mapping.getField());

		fkUpstreamMap.put(mapping.getField(), mapping);
	}

	/**
	 * Register a field from another table that is a foreign key to this one
	 * 
	 * @param mapping
	 */
	public void registerDownstreamFkMap(ForeignKeyMapping mapping) {
		logger.log(Level.FINEST, "Registering downstream foreign key from table {0}", mapping.getTable().getName());

		fkDownstreamMap.put(mapping.getTable().getName(), mapping);
	}

	/**
	 * Register a field that needs to be indexed
	 * 
	 * @param mapping
	 */
	public void registerIndex(FieldValueMapping mapping) {
		logger.log(Level.FINEST, "Registering index on field {0}", mapping.getField());

		indexMap.put(mapping.getField(), mapping);
	}

	@Override
	public void clear() {
		for (RecordID id : records.keySet()) {
			logger.log(Level.FINEST, "Removing record {0}", id);

			mapper.forgetEntity(id);
		}

		for (ForeignKeyMapping map : fkUpstreamMap.values()) {
			logger.log(Level.FINEST, "Clearing upstream map for field {0}", map.getField());

			map.clear();
		}

		for (FieldValueMapping map : indexMap.values()) {
			logger.log(Level.FINEST, "Clearing downstream map for table {0}", map.getTable().getName());

			map.clear();
		}

		logger.finest("Cleared the table of records");

		records.clear();
	}

	@Override
	public int size() {
		return records.size();
	}

	@Override
	public Collection<T> getContent() {
		return new ArrayList<T>(records.values());
	}

	/**
	 * Get an iterator for this entity manager
	 */
	@Override
	public Iterator<T> iterator() {
		return records.values().iterator();
	}

	public boolean hasEntityWithId(RecordID id) {
		return records.containsKey(id);
	}
	
	// ----- entity lookup -----

	@Override
	public T getEntityById(RecordID id) throws EntityNotFoundException {
		T entity = records.get(id);

		if (entity == null) {
			throw new EntityNotFoundException(getTable(), id);
		}

		return entity;
	}

	@Override
	public Map<RecordID, T> getEntitiesById(Iterable<RecordID> ids) {
		Map<RecordID, T> entities = new TreeMap<RecordID, T>();

		for (RecordID id : ids) {
			try {
				entities.put(id, getEntityById(id));
			} catch (EntityNotFoundException ex) {
				// skip
			}
		}

		return entities;
	}

	@Override
	public boolean haveChildrenOf(RecordID parent) {
		for (ForeignKeyMapping map : fkDownstreamMap.values()) {
			if (map.haveEntitiesWithValue(parent)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public Set<RecordID> getChildIDsOf(RecordID parent) {
		Set<RecordID> children = new TreeSet<RecordID>();

		for (ForeignKeyMapping map : fkDownstreamMap.values()) {
			Set<RecordID> match = map.getEntityIDsWithValue(parent);

			children.addAll(match);
		}

		return children;
	}

	@Override
	public boolean haveChildrenOf(RecordID parent, String table) {
		ForeignKeyMapping mapping = fkDownstreamMap.get(table);

		if (mapping != null) {
			return mapping.haveEntitiesWithValue(parent);
		} else {
			return false;
		}
	}

	@Override
	public Set<RecordID> getChildIDsOf(RecordID parent, String table) {
		ForeignKeyMapping mapping = fkDownstreamMap.get(table);

		if (mapping != null) {
			return getChildIDsOf(parent, mapping);
		} else {
			return new TreeSet<RecordID>();
		}
	}

	@Override
	public boolean haveEntitiesMatching(String field, boolean value) {
		if (indexMap.containsKey(field)) {
			FieldValueMapping<T, Boolean> map = indexMap.get(field);

			return map.haveEntitiesWithValue(value);
		} else {
			return false;
		}
	}

	@Override
	public Set<RecordID> getEntityIDsMatching(String field, boolean value) {
		if (indexMap.containsKey(field)) {
			FieldValueMapping<T, Boolean> map = indexMap.get(field);

			return map.getEntityIDsWithValue(value);
		} else {
			return new TreeSet<RecordID>();
		}
	}

	@Override
	public boolean haveEntitiesMatching(String field, int value) {
		if (indexMap.containsKey(field)) {
			FieldValueMapping<T, Integer> map = indexMap.get(field);

			return map.haveEntitiesWithValue(value);
		} else {
			return false;
		}
	}

	@Override
	public Set<RecordID> getEntityIDsMatching(String field, int value) {
		if (indexMap.containsKey(field)) {
			FieldValueMapping<T, Integer> map = indexMap.get(field);

			return map.getEntityIDsWithValue(value);
		} else {
			return new TreeSet<RecordID>();
		}
	}

	@Override
	public boolean haveEntitiesMatching(String field, String value) {
		if (indexMap.containsKey(field)) {
			FieldValueMapping<T, String> map = indexMap.get(field);

			return map.haveEntitiesWithValue(value);
		} else {
			return false;
		}
	}

	@Override
	public Set<RecordID> getEntityIDsMatching(String field, String value) {
		if (indexMap.containsKey(field)) {
			FieldValueMapping<T, String> map = indexMap.get(field);

			return map.getEntityIDsWithValue(value);
		} else {
			return new TreeSet<RecordID>();
		}
	}

	@Override
	public boolean haveEntitiesMatching(String field, ZonedDateTime value) {
		if (indexMap.containsKey(field)) {
			FieldValueMapping<T, ZonedDateTime> map = indexMap.get(field);

			return map.haveEntitiesWithValue(value);
		} else {
			return false;
		}
	}

	@Override
	public Set<RecordID> getEntityIDsMatching(String field, ZonedDateTime value) {
		if (indexMap.containsKey(field)) {
			FieldValueMapping<T, ZonedDateTime> map = indexMap.get(field);

			return map.getEntityIDsWithValue(value);
		} else {
			return new TreeSet<RecordID>();
		}
	}

	// ----- object methods -----

	@Override
	public ChangeSetBuilder beginInsert() throws DatabaseException {
		return getTable().beginInsert();
	}

	@Override
	public ChangeSetBuilder beginUpdate(RecordID id) throws DatabaseException {
		return getTable().beginUpdate(id);
	}

	@Override
	public void delete(RecordID id) throws DatabaseException {
		getTable().deleteEntityById(id);
	}

	// ----- miscellaneous entity routines -----

	/**
	 * Get the IDs of child entities that reference a parent through a mapping
	 * 
	 */
	protected Set<RecordID> getChildIDsOf(RecordID parent, ForeignKeyMapping mapping) {
		return mapping.getEntityIDsWithValue(parent);
	}

	// ----- check methods must be implemented by the entity manager subclass
	// -----

	/**
	 * Validate that a change set defines a valid record and return the
	 * resulting entity
	 * 
	 * @param insertion
	 * @throws DatabaseException
	 */
	protected abstract T parseAndCheckInsert(ChangeSet insertion) throws DatabaseException;

	/**
	 * Validate that a change set defines a valid record update
	 * 
	 * @param update
	 * @throws DatabaseException
	 */
	protected abstract T parseAndCheckUpdate(ChangeSet update, T entity) throws DatabaseException;

	/**
	 * Validate that a deletion is allowed
	 * 
	 * @param deletion
	 * @throws DatabaseException
	 */
	protected abstract void checkDelete(ChangeSet deletion) throws DatabaseException;

	@Override
	public T validateInsert(ChangeSet insertion) throws DatabaseException {
		return parseAndCheckInsert(insertion);
	}

	@Override
	public void commitInsert(RecordID id, T entity) throws DatabaseException {
		records.put(id, entity);
		mapper.setEntityTable(id, this);

		// note: downstream entities will have no relations to this one, so no
		// need to update

		for (ForeignKeyMapping mapping : fkUpstreamMap.values()) {
			mapping.add(entity);
		}

		for (FieldValueMapping mapping : indexMap.values()) {
			mapping.add(entity);
		}

		notifyListeners(DatabaseEvent.insert(getTable(), entity));
	}

	@Override
	public void processInsert(ChangeSet insertion) throws DatabaseException {
		RecordID id = insertion.getId();

		logger.log(Level.FINEST, "Preparing insertion of {0}", id);

		checkIndicesForInsert(insertion);
		checkUpstreamForeignKeys(insertion);

		T entity = validateInsert(insertion);

		logger.log(Level.FINEST, "Committing insertion of {0}", entity);

		commitInsert(id, entity);

		logger.log(Level.FINEST, "Committed {0}", entity);
	}

	@Override
	public T validateUpdate(ChangeSet update) throws DatabaseException {
		T entity = table.getEntityById(update.getTargetRecordId());

		return parseAndCheckUpdate(update, entity);
	}

	@Override
	public void commitUpdate(RecordID id, T entity) throws DatabaseException {
		T old = records.get(id);

		records.put(id, entity);

		// note: downstream entities will have no relations to this one, so no
		// need to update

		for (ForeignKeyMapping mapping : fkUpstreamMap.values()) {
			mapping.replace(old, entity);
		}

		for (FieldValueMapping mapping : indexMap.values()) {
			mapping.replace(old, entity);
		}

		notifyListeners(DatabaseEvent.update(getTable(), old, entity));

		old.replace(entity);
	}

	@Override
	public void processUpdate(ChangeSet update) throws DatabaseException {
		RecordID id = update.getTargetRecordId();

		logger.log(Level.FINEST, "Preparing update of {0} (record {1})", new Object[] { id, update.getId() });

		checkIndicesForUpdate(update);
		checkUpstreamForeignKeys(update);

		T entity = validateUpdate(update);

		logger.log(Level.FINEST, "Committing update of {0}", entity);

		commitUpdate(id, entity);

		logger.log(Level.FINEST, "Committed {0}", entity);
	}

	@Override
	public void validateDelete(ChangeSet deletion) throws DatabaseException {
		checkDownstreamForeignKeys(deletion);
		checkDelete(deletion);
	}

	@Override
	public void commitDelete(RecordID id) throws DatabaseException {
		T old = records.get(id);

		if (old != null) {
			for (ForeignKeyMapping mapping : fkUpstreamMap.values()) {
				mapping.remove(old);
			}

			for (FieldValueMapping mapping : indexMap.values()) {
				mapping.remove(old);
			}
		}

		mapper.forgetEntity(id);
		records.remove(id);

		if (old != null) {
			notifyListeners(DatabaseEvent.delete(getTable(), old));
			old.replace(null);
		}
	}
	
	public void addDatabaseListener(DatabaseEventListener listener) {
		listenerRouter.add(listener);
	}
	
	public void removeDatabaseListener(DatabaseEventListener listener) {
		listenerRouter.remove(listener);
	}
	
	/**
	 * Notify listeners on this table that an event has occurred
	 * @param evt 
	 */
	protected void notifyListeners(DatabaseEvent evt) {
		listenerRouter.notifyListeners(evt);
	}
	
	@Override
	public void processDelete(ChangeSet deletion) throws DatabaseException {
		RecordID id = deletion.getTargetRecordId();

		logger.log(Level.FINEST, "Preparing delete of {0} (record {1})", new Object[] { id, deletion.getId() });

		// note: downstream entities should already be deleted before deleting
		// this entity

		validateDelete(deletion);

		logger.log(Level.FINEST, "Committing delete of {0}", id);

		commitDelete(id);

		logger.log(Level.FINEST, "Deleted {0}", id);
	}

	// ----- database constraint checks -----

	/**
	 * Check that no downstream records are linked to a record before deleting
	 * 
	 * @param change
	 * @throws DatabaseException
	 */
	protected void checkDownstreamForeignKeys(ChangeSet change) throws DatabaseException {
		logger.log(Level.FINEST, "Checking downstream FKs in change set: {0}", change);

		RecordID parentId = change.getTargetRecordId();

		for (ForeignKeyMapping map : fkDownstreamMap.values()) {
			logger.log(Level.FINEST, "Checking mappings to {0} in {1}", new Object[] { parentId, map });

			if (map.haveEntitiesWithValue(parentId)) {
				logger.log(Level.FINE, "Record {0} is referenced in {1}", new Object[] { parentId, map });

				throw new ReferenceException("Record " + parentId.toString()
						+ " is referenced by at least one record in the " + map.getTable().getName()
						+ " table (field " + map.getField() + ")");
			}
		}

		logger.log(Level.FINEST, "{0} seems fine for downstream foreign keys", change.getId());
	}

	/**
	 * Check that no records already exist that this change set would introduce
	 * 
	 * @param change
	 * @throws DatabaseException
	 */
	protected void checkIndicesForInsert(ChangeSet change) throws DatabaseException {
		for (FieldValueMapping map : indexMap.values()) {
			logger.log(Level.FINEST, "Checking insertion of {0} into index {1}",
					new Object[] { change.getTargetRecordId(), map.getField() });

			map.checkInsert(change);
		}

		logger.log(Level.FINEST, "Insertion of {0} seems fine for indices", change.getId());
	}

	/**
	 * Check that no records already exist that this change set would introduce
	 * 
	 * @param change
	 * @throws DatabaseException
	 */
	protected void checkIndicesForUpdate(ChangeSet change) throws DatabaseException {
		for (FieldValueMapping map : indexMap.values()) {
			logger.log(Level.FINEST, "Checking update of {0} in index {1}",
					new Object[] { change.getTargetRecordId(), map.getField() });

			map.checkUpdate(change);
		}

		logger.log(Level.FINEST, "Update of {0} seems fine for indices", change.getId());
	}

	/**
	 * Check that any upstream records linking to be introduced by this change
	 * set already exist
	 * 
	 * @param change
	 * @throws DatabaseException
	 */
	protected void checkUpstreamForeignKeys(ChangeSet change) throws EntityNotFoundException, FieldParseException {
		logger.log(Level.FINEST, "Checking upstream FKs in change set: {0}", change);

		for (Map.Entry<String, ForeignKeyMapping> ent : fkUpstreamMap.entrySet()) {
			String field = ent.getKey();
			ForeignKeyMapping map = ent.getValue();

			Table parent = map.getParentTable();

			logger.log(Level.FINEST, "Checking mappings from field {0} in {1}", new Object[] { field, map });

			if (change.hasField(field)) {
				RecordID value;

				try {
					value = change.getNullableRecordId(field);
				} catch (UnknownFieldException ex) {
					continue; // field not in user set
				}

				if (value == null) {
					logger.log(Level.FINEST, "Skipping check of field {0} with {1}: value is null",
							new Object[] { field, map });

					continue; // explicitly null
				}

				logger.log(Level.FINEST, "Checking mappings from field {0} value {1} with {2}",
						new Object[] { field, value, map });

				if (!parent.hasEntityWithId(value)) {
					logger.log(Level.FINE, "Record {0} references upstream {1}={2} which does not exist in {3}",
							new Object[] { change.getId(), field, value, parent.getName() });

					throw new EntityNotFoundException(parent, value);
				}
			}
		}

		logger.log(Level.FINEST, "{0} seems fine for upstream foreign keys", change.getId());
	}
}
