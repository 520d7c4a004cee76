/*
 * Indexes one field of a table so that records can be found by value, and enforces that field's
 * required and unique rules. Non-null values go into an Index from value to RecordIDs, and records
 * whose value is null go into a separate set. The add, remove and replace methods validate the
 * value and then keep both structures in step with the table. Subclasses supply how the value is
 * read from an entity or from a ChangeSet proposal.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.DuplicateValueException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;
import com.brivolor.checkpointreporter.data.table.exceptions.TableFieldException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class FieldValueMapping<T extends BaseEntity, V> {
    private final Table<T> table;
    private final String field;
    private final boolean unique;
    private final boolean required;
    private final Index<V> index;
    /**
     * Holds records whose field is null, because the TreeMap inside Index cannot hold a null key.
     */
    private final Set<RecordID> nullSet;

    public FieldValueMapping(Table<T> table, String field, boolean unique, boolean required) {
        this.table = table;
        this.field = field;
        this.unique = unique;
        this.required = required;
        this.index = new Index<>();
        this.nullSet = new TreeSet<>();
    }

    public Table<T> getTable() {
        return this.table;
    }

    public String getField() {
        return this.field;
    }

    public boolean isUnique() { return this.unique; }

    public boolean isRequired() { return this.required; }

    public boolean haveEntitiesWithValue(V value) {
        return this.index.hasKey(value);
    }

    /**
     * A hit returns the live set held by the index, and a null value returns nullSet itself, so
     * changing the result changes the mapping; a value with no records gets a fresh empty set.
     */
    public Set<RecordID> getEntityIDsWithValue(V value) {
        if (Objects.nonNull(value)) {
            if (this.index.hasKey(value))
                return this.index.get(value);
            return new TreeSet<>();
        }
        return this.nullSet;
    }

    public List<T> getEntitiesWithValue(V value) throws DatabaseException {
        Set<RecordID> childIds = this.getEntityIDsWithValue(value);
        Table<T> tbl = this.getTable();
        List<T> out = new ArrayList<>(childIds.size());

        // Loops over a copy because the catch block below unmaps IDs from the live set that
        // childIds may be.
        for (RecordID childId : new ArrayList<>(childIds)) {
            try {
                out.add(tbl.getEntityById(childId));

            } catch (EntityNotFoundException ex) {
                // The indexed entity no longer exists in the table -> the index is inconsistent.
                // Unlink the stale ID from the index and the null set.
                if (Objects.nonNull(value)) {
                    // Example: if r2 is indexed under "A" but no longer in the table, r2 is
                    // dropped from bucket "A", and the bucket is deleted when it becomes empty.
                    this.index.unmap(childId, value);
                }
                this.nullSet.remove(childId);
            }
        }
        return out;
    }

    /**
     * A null value fails only when the field is required; a non-null value fails only when the
     * field is unique and some record already holds it.
     */
    protected void check(V newValue, boolean isNew) throws DatabaseException {
        if (Objects.isNull(newValue)) {
            if (this.isRequired()) {
                throw new TableFieldException(this.getTable(), this.getField(),
                        "Field " + this.getField() + " is mandatory for table " + this.getTable().getName()
                                + " and may not be null.");
            }

        } else {
            if (this.isUnique()) {
                if (this.haveEntitiesWithValue(newValue)) {
                    throw new DuplicateValueException(
                            this.getTable(),
                            this.getField(),
                            newValue);
                }
            }
        }
    }

    protected void checkInsert(T entity, V value) throws DatabaseException {
        this.check(value, true);
    }

    public void checkInsert(T entity) throws DatabaseException {
        V v;
        try {
            v = this.getFieldValue(entity);

        } catch (UnknownFieldException ex) {
            // If the field is missing from the entity, the check is skipped unless the field is
            // required and the exception names this field.
            if (this.isRequired() && ex.getField() == this.getField()) {
                throw ex;
            }
            return;
        }
        this.check(v, true);
    }

    public void checkInsert(ChangeSet proposal) throws DatabaseException {
        V v;
        try {
            v = this.getFieldValue(proposal);

        } catch (UnknownFieldException ex) {
            // An insert proposal without a required field is rejected; an optional missing field
            // is not checked.
            if (this.isRequired())
                throw ex;
            return;
        }
        this.check(v, true);
    }

    protected void checkUpdate(T entity, V value) throws DatabaseException {
        logger.log(Level.FINEST, "Checking validity of entity {0} (value {1}) in {2}",
                new Object[] {entity, value, this});
        this.check(value, false);
    }

    /**
     * An entity that does not expose the field is not checked.
     */
    public void checkUpdate(T entity) throws DatabaseException {
        try {
            this.getFieldValue(entity);

        } catch (UnknownFieldException ex) {
            // No need to check field
            return;
        }

        this.check(
                this.getFieldValue(entity),
                false);
    }

    public void checkUpdate(ChangeSet proposal) throws DatabaseException {
        V v;
        try {
            v = this.getFieldValue(proposal);

        } catch (UnknownFieldException ex) {
            // A proposal that lacks the field is not checked, whether or not the field is
            // required.
            return;
        }
        this.check(v, false);
    }


    public void clear() {
        this.index.clear();
        this.nullSet.clear();
    }

    /**
     * Validation runs before mapping, so a rejected value leaves the index untouched; example:
     * with r1 under "A" on a unique field, adding r2 with "A" throws DuplicateValueException.
     */
    protected void add(T entity, V newValue) throws DatabaseException {
        logger.log(Level.FINEST, "Checking safety of inserting {0} (value {1}) in {2}",
                new Object[] {entity, newValue, this});
        this.checkInsert(entity, newValue);
        if (Objects.nonNull(newValue)) {
            logger.log(Level.FINEST, "Mapping {0} to value {1} in {2}", new Object[] {entity, newValue, this});
            this.index.map(entity.getId(), newValue);

        } else {
            logger.log(Level.FINEST, "Adding {0} to null set in {1}", new Object[] {entity, this});
            this.nullSet.add(entity.getId());
        }
    }

    public void add(T entity) throws DatabaseException {
        this.add(entity, this.getFieldValue(entity));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<IdxMap of ");
        sb.append(this.getTable().getName());
        sb.append(".");
        sb.append(this.getField());
        sb.append(">");
        return sb.toString();
    }

    /**
     * Only an update that keeps the same RecordID is allowed; a changed ID raises
     * TableFieldException on the ID field.
     */
    protected void replace(T oldEntity, V oldValue, T newEntity, V newValue) throws DatabaseException {
        logger.log(Level.FINEST, "Replacing {0} (with value {2}); with {1} (with value {3}) in {4}",
                new Object[] {oldEntity, oldValue, newEntity, newValue, this});
        if (oldEntity.getId().equals(newEntity.getId())) {
            // Skipping the check when the value is unchanged keeps a unique field from clashing
            // with the record's own entry. The add below checks again after the old entry has been
            // removed.
            if (!Objects.equals(oldValue, newValue))
                this.checkUpdate(newEntity, newValue);
            this.remove(oldEntity, oldValue);
            this.add(newEntity, newValue);

        } else {
            throw new TableFieldException(this.getTable(), Table.TABLE_ID_FIELD, "The ID of a record must not be changed");
        }
    }

    public void replace(T oldEntity, T newEntity) throws DatabaseException {
        V oldValue = this.getFieldValue(oldEntity);
        V newValue = this.getFieldValue(newEntity);
        this.replace(oldEntity, oldValue, newEntity, newValue);
    }

    /**
     * A null value removes the record from nullSet; any other value unmaps it from that value's
     * bucket.
     */
    protected void remove(T entity, V oldValue) throws DatabaseException {
        if (Objects.nonNull(oldValue)) {
            logger.log(Level.FINEST, "Unmapping {0} with value {1} from {2}", new Object[] {entity, oldValue, this});
            this.index.unmap(entity.getId(), oldValue);

        } else {
            logger.log(Level.FINEST, "Removing {0} from null set in {1}", new Object[] {entity, this});
            this.nullSet.remove(entity.getId());
        }
    }

    public void remove(T entity) throws DatabaseException {
        this.remove(entity, this.getFieldValue(entity));
    }

    /**
     * The current entity is looked up to learn its indexed value, so this must run while the
     * record is still in the table; an unknown ID does nothing.
     */
    public void remove(RecordID id) throws DatabaseException {
        T entity;

        try {
            entity = this.getTable().getEntityById(id);

        } catch (EntityNotFoundException ex) {
            return;
        }
        logger.log(Level.FINEST, "Remving {0} from {1}", new Object[] {entity, this});
        this.remove(entity);
    }

    protected abstract V getFieldValue(T entity) throws DatabaseException;

    protected abstract V getFieldValue(ChangeSet proposal) throws DatabaseException;

    private static Logger logger = Logger.getLogger(Index.class.getName());
}
