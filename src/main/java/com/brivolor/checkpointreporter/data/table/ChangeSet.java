package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException;
import com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Set;

/**
 * An object defining a set of value changes at the table level
 * 
 */
public interface ChangeSet {
	// ----- metadata -----
	
	/**
	 * Get the record number unique to this change set
	 * @return 
	 */
	public RecordID getId();
	
	/**
	 * Get the change record type
	 * @return 
	 */
	public String getRecType();
	
	/**
	 * Get the name of the table being modified
	 * @return 
	 */
	public String getTargetTable();
	
	/**
	 * @return The ID of the entity being modified
	 */
	public RecordID getTargetRecordId();
	
	// ----- general field metadata -----
	
	/**
	 * Check if a field is explicitly defined
	 * @param field
	 * @return 
	 */
	public boolean hasField(String field);
	
	/**
	 * Check if a field is explicitly not null
	 * @param field
	 * @return 
	 */
	public boolean hasNotNullField(String field);
	
	/**
	 * Get a list of fields that have already been set
	 * @return 
	 */
	public Set<String> getFieldNames();
	
	/**
	 * Check if a field has been explicitly set to null
	 * @param field
	 * @return
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException 
	 */
	public boolean isNull(String field) throws UnknownFieldException;
	
	// ----- field value getters -----
	
	/**
	 * Get the value of a boolean field
	 * @param field
	 * @return
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.ValueNotSetException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException 
	 */
	public boolean getBoolean(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a boolean field
	 * @param field
	 * @return
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.ValueNotSetException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException 
	 */
	public Boolean getNullableBoolean(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a date field in the host time zone
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.ValueNotSetException 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException 
	 */
	public ZonedDateTime getDateTime(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a date field in a specified time zone
	 * @param field
	 * @param zone
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.ValueNotSetException 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public ZonedDateTime getDateTime(String field, ZoneId zone) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a date field in the host time zone
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public ZonedDateTime getNullableDateTime(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a date field in the specified time zone
	 * @param field
	 * @param zone
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public ZonedDateTime getNullableDateTime(String field, ZoneId zone) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a nullable time zone field, stored as its zone ID string
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldParseException if the ID is unknown or malformed
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public ZoneId getNullableZoneId(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of an integer field
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.ValueNotSetException 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public int getInteger(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of an integer field
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public Integer getNullableInteger(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a string field
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.ValueNotSetException 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public String getString(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a nullable string field
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public String getNullableString(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of an record ID field
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.ValueNotSetException 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public RecordID getRecordId(String field) throws UnknownFieldException, FieldParseException;
	
	/**
	 * Get the value of a nullable RecordID field
	 * @param field
	 * @return 
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.FieldTypeException
	 * @throws com.brivolor.checkpointreporter.data.table.exceptions.UnknownFieldException
	 */
	public RecordID getNullableRecordId(String field) throws UnknownFieldException, FieldParseException;
}
