package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecordBuilder;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.text.ParseException;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

abstract class InsertUpdateTableChangeSet<T extends BaseEntity>
    extends BaseTableChangeSet<T>
    implements ChangeSetBuilder
{
    private final Map<String,Integer> fieldMap = new TreeMap<>();
    
    public InsertUpdateTableChangeSet(String recType, TableEntityManager<T> table)
    {
        super(recType, table);
    }

    @Override
    public boolean hasField(String field)
    {
        return this.fieldMap.containsKey(field);
    }

    @Override
    public Set<String> getFieldNames()
    {
        return this.fieldMap.keySet();
    }
    
    @Override
    public boolean isNull(String field) 
            throws UnknownFieldException
    {
        return this.getRecord().isArgNull(this.getFieldIdx(field));
    }

    @Override
    public boolean getBoolean(String field) 
            throws UnknownFieldException, FieldParseException
    {
        try {
            return this.getRecord().getBooleanArg(this.getFieldIdx(field));
        } catch (ParseException ex) {
            throw new FieldParseException(field, "boolean", ex);
        }
    }

    @Override
    public ZonedDateTime getDateTime(String field) 
            throws UnknownFieldException, FieldParseException
    {
        try {
            return this.getRecord().getDateTimeArg (this.getFieldIdx(field));
        } catch (ParseException ex) {
            throw new FieldParseException(field, "datetime", ex);
        }
    }

    @Override
    public int getInteger(String field) 
            throws UnknownFieldException, FieldParseException
    {
        try {
            return this.getRecord().getIntegerArg (this.getFieldIdx(field));
        } catch (ParseException ex) {
            throw new FieldParseException(field, "integer", ex);
        }
    }

    @Override
    public String getString(String field) 
            throws UnknownFieldException, FieldParseException
    {
        try {
            return this.getRecord().getStringArg (this.getFieldIdx(field));
        } catch (ParseException ex) {
            throw new FieldParseException(field, "string", ex);
        }
    }
    
    @Override
    public RecordID getRecordId(String field) 
            throws UnknownFieldException, FieldParseException
    {
        try {
            return this.getRecord().getRecordIDArg (this.getFieldIdx(field));
        } catch (ParseException ex) {
            throw new FieldParseException(field, "record_id", ex);
        }
    }
    
    @Override
    public ChangeSetBuilder set(String field)
    {
        LogRecordBuilder builder = this.getRecordBuilder();
        if( this.hasField(field) ) {
            try {
                // Field exists in map, update value
                builder.set(this.getFieldIdx(field));
            } catch (UnknownFieldException ufe) {
            }
        } else {
            // Push out the header of the record (if any)
            this.writeHeader();
            // Field does not exist in map, add it
            builder.add(field).add();
            // Add to the map
            this.fieldMap.put(field, builder.getRecArgsCount() - 1 );
        }
        return this;
    }
    
    @Override
    public ChangeSetBuilder set(String field, boolean value)
    {
        LogRecordBuilder builder = this.getRecordBuilder();
        if( this.hasField(field) ) {
            try {
                // Field exists in map, update value
                builder.set(this.getFieldIdx(field), value);
            } catch (UnknownFieldException ufe) {
            }
        } else {
            // Push out the header of the record (if any)
            this.writeHeader();
            // Field does not exist in map, add it
            builder.add(field).add(value);
            // Add to the map
            this.fieldMap.put(field, builder.getRecArgsCount() - 1 );
        }
        return this;
    }
    
    @Override
    public ChangeSetBuilder set(String field, ZonedDateTime value)
    {
        LogRecordBuilder builder = this.getRecordBuilder();
        if( this.hasField(field) ) {
            try {
                // Field exists in map, update value
                builder.set(this.getFieldIdx(field), value);
            } catch (UnknownFieldException ufe) {
            }
        } else {
            // Push out the header of the record (if any)
            this.writeHeader();
            // Field does not exist in map, add it
            builder.add(field).add(value);
            // Add to the map
            this.fieldMap.put(field, builder.getRecArgsCount() - 1 );
        }
        return this;
    }
    
    @Override
    public ChangeSetBuilder set(String field, int value)
    {
        LogRecordBuilder builder = this.getRecordBuilder();
        if( this.hasField(field) ) {
            try {
                // Field exists in map, update value
                builder.set(this.getFieldIdx(field), value);
            } catch (UnknownFieldException ufe) {
            }
        } else {
            // Push out the header of the record (if any)
            this.writeHeader();
            // Field does not exist in map, add it
            builder.add(field).add(value);
            // Add to the map
            this.fieldMap.put(field, builder.getRecArgsCount() - 1 );
        }
        return this;
    }
    
    @Override
    public ChangeSetBuilder set(String field, String value)
    {
        LogRecordBuilder builder = this.getRecordBuilder();
        if( this.hasField(field) ) {
            try {
                // Field exists in map, update value
                builder.set(this.getFieldIdx(field), value);
            } catch (UnknownFieldException ufe) {
            }
        } else {
            // Push out the header of the record (if any)
            this.writeHeader();
            // Field does not exist in map, add it
            builder.add(field).add(value);
            // Add to the map
            this.fieldMap.put(field, builder.getRecArgsCount() - 1 );
        }
        return this;
    }
    
    @Override
    public ChangeSetBuilder set(String field, RecordID value)
    {
        LogRecordBuilder builder = this.getRecordBuilder();
        if( this.hasField(field) ) {
            try {
                // Field exists in map, update value
                builder.set(this.getFieldIdx(field), value);
            } catch (UnknownFieldException ufe) {
            }
        } else {
            // Push out the header of the record (if any)
            this.writeHeader();
            // Field does not exist in map, add it
            builder.add(field).add(value);
            // Add to the map
            this.fieldMap.put(field, builder.getRecArgsCount() - 1 );
        }
        return this;
    }
    
    protected abstract void writeHeader();
    
    private int getFieldIdx (String field)
        throws UnknownFieldException
    {
        Integer idx = this.fieldMap.get(field);
        if( idx != null ) {
            return idx;
        }
        
        throw new UnknownFieldException(field);
    }
}
