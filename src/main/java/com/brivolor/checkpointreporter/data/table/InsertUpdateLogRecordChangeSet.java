/*
 * Reads named, typed field values out of a parsed log record. A subclass calls mapFields once the
 * record is set. It walks the argument list in name/value pairs from getFieldDataOffset onward and
 * keeps, for each name, the index of its value. Each getter looks up that index and asks the
 * record to parse the argument as the requested type. A ParseException becomes a
 * FieldParseException naming the field and type. A name that was never mapped gives
 * UnknownFieldException.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.log.LogRecord;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.text.ParseException;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

abstract class InsertUpdateLogRecordChangeSet extends BaseLogRecordChangeSet
 {
       /**
        * Maps a field name to the argument index of its value. It stays empty until mapFields
        * runs, and until then every getter throws UnknownFieldException. Being a TreeMap,
        * getFieldNames returns the names in sorted order.
        */
       private final Map<String,Integer> fieldMap = new TreeMap<>();
       
       protected InsertUpdateLogRecordChangeSet(LogRecord record)
       {
           super(record);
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
            // Only checks whether the raw argument is null, so unlike the typed getters it never
            // throws FieldParseException.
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

        /**
         * Read through this change set's own record, remembering the
         * positions of the fields within it.
         * 
         * @throws ParseException if a parsing error occurs
         */
        protected void mapFields()
            throws ParseException
        {
            // Maps the record this change set was built from, which getRecord returns.
            this.mapFields(this.getRecord());
        }
        
        /**
         * Read through the record from the field data offset to the end,
         * remembering the positions of the fields within it. Fields are
         * stored as name/value pairs; the table name is not handled here.
         * 
         * @param rec log record to process for fields
         * @throws ParseException if a parsing error occurs
         */
        protected void mapFields(LogRecord rec)
            throws ParseException
        {
            logger.finest("Mapping fields");
            // Steps two arguments at a time, since a field name is always followed by its value.
            // For example, with an offset of 1 and arguments [target, "name", "Bob", "age", 7],
            // idx 1 maps name to 2 and idx 3 maps age to 4.
            for( int idx = this.getFieldDataOffset(); idx < rec.getArgCount(); idx += 2 ) {
                String field = rec.getStringArg(idx);
                // Stores the index of the value, not of the name. If a name appears twice, the
                // later pair overwrites the earlier one, so the last value wins.
                this.fieldMap.put(field, idx+1);
                logger.log(Level.FINEST, "Field {0} at position {1}", new Object[]{field, Integer.toString(idx)});
            }
        }
        
        private int getFieldIdx (String field)
            throws UnknownFieldException
        {
            // A null result only means the name was never mapped, because mapFields always stores
            // a non-null index.
            Integer idx = this.fieldMap.get(field);
            if( idx != null ) {
                return idx;
            }
            
            throw new UnknownFieldException(field);
        }}
