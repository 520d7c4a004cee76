package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.time.ZonedDateTime;

/**
 * Object to help construct a change set
 * 
 */
public interface ChangeSetBuilder {
	/**
	 * Get the change record type associated with this change set. This is unique to the table.
	 * @return 
	 */
	public String getRecType();
	
	/* general field methods */
	
	public ChangeSetBuilder set(String field);
	public ChangeSetBuilder set(String field, boolean value);
	public ChangeSetBuilder set(String field, ZonedDateTime value);
	public ChangeSetBuilder set(String field, int value);
	public ChangeSetBuilder set(String field, String value);
	public ChangeSetBuilder set(String field, RecordID value);
	
	/**
	 * Apply the alterations
	 * @return
	 * @throws DatabaseException 
	 */
	public RecordID commit() throws DatabaseException;
}
