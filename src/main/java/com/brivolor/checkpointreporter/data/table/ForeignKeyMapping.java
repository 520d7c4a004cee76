/*
 * Field mapping whose value is the RecordID of a record in a parent table. Besides the required
 * and unique rules, it demands that the referenced parent record exists. It also lets a parent
 * record find the child records that point to it.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;

import java.util.Collection;
import java.util.Objects;

public abstract class ForeignKeyMapping<P extends BaseEntity, C extends BaseEntity>
        extends FieldValueMapping<C, RecordID> {

    private final Table<P> parentTable;

    public ForeignKeyMapping(Table<P> parentTable, Table<C> childTable, String childField, boolean unique, boolean required) {
        super(childTable, childField, unique, required);
        this.parentTable = parentTable;
    }

    public Table<P> getParentTable() {
        return this.parentTable;
    }

    public P getParentEntity(C entity) throws DatabaseException {
        // Looks up the child's stored RecordID in the parent table; a null or dangling ID is
        // handled by getEntityById.
        return this.getParentTable().getEntityById(this.getFieldValue(entity));
    }

    public boolean haveEntitiesReferencing(P entity) throws DatabaseException {
        return this.haveEntitiesWithValue(entity.getId());
    }

    public Collection<C> getEntitiesReferencing(P entity) throws DatabaseException {
        // Uses the parent's ID as the indexed value, so the result contains only children whose
        // field holds that ID.
        return this.getEntitiesWithValue(entity.getId());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<FKMap from ");
        sb.append(this.getTable().getName());
        sb.append(".");
        sb.append(this.getField());
        sb.append(" to ");
        sb.append(this.getParentTable().getName());
        sb.append(">");
        return sb.toString();
    }

    @Override
    protected void check(RecordID newValue, boolean isNew) throws DatabaseException {
        Table tbl = this.getParentTable();

        // Check if the required field value is set
        super.check(newValue, isNew);

        if (Objects.nonNull(newValue)) {
            if (!tbl.hasEntityWithId(newValue))
            throw new EntityNotFoundException(tbl, newValue);
        }
    }

    @Override
    protected RecordID getFieldValue(ChangeSet proposal) throws DatabaseException {
        return proposal.getRecordId(this.getField());
    }
}
