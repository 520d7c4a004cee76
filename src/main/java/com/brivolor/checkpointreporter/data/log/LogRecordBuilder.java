package com.brivolor.checkpointreporter.data.log;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.value.BooleanValue;
import com.brivolor.checkpointreporter.data.value.DateTimeValue;
import com.brivolor.checkpointreporter.data.value.IntegerValue;
import com.brivolor.checkpointreporter.data.value.RecordIDValue;
import com.brivolor.checkpointreporter.data.value.StringValue;
import com.brivolor.checkpointreporter.data.value.Value;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.LinkedList;
import java.util.List;

public class LogRecordBuilder {
	
	/**
	 * The file (or another type of hook) that generates record IDs and writes records
	 */
	private final LogRecordWriter logFile;
	
	/**
	 * Can not be <code>null</code>
	 */
	private final RecordID id;
	
	/**
	 * Can not be <code>null</code>
	 */
	private final String recType;
	
	/**
	 * Can contain <code>null</code> values to skip
	 */
	private final List<Value> recArgs;

	/**
	 * Always creates a valid builder for creating a new record
	 * @param logFile The file associated with the new record
	 * @param recType The type of record to build
	 */
	public static LogRecordBuilder fromStation(LogRecordWriter logFile, String recType)
	{
		return new LogRecordBuilder(logFile, recType);
	}
	
	/**
	 * @return The ID of the the record to be built
	 */
	public RecordID getId() {
		return id;
	}

	/**
	 * @return The record type of the the record to be built
	 */
	public String getRecType() {
		return recType;
	}

	/**
	 * @return The current number of arguments
	 */
	public int getRecArgsCount() {
		return recArgs.size();
	}

	/**
	 * @return The current record arguments
	 */
	public Value[] getRecArgs() {
		Value [] args = new Value[recArgs.size()];
		recArgs.toArray(args);
		return args;
	}
	
	/**
	 * Adds a <code>null</code> argument to be filled later by calling {@link #set(int)}
	 */
	public LogRecordBuilder add() {
		recArgs.add(null);
		return this;
	}
	
	/**
	 * Adds a boolean argument to the end of the argument list
	 * @param value The value to add
	 */
	public LogRecordBuilder add(boolean value) {
		recArgs.add(new BooleanValue(value));
		return this;
	}
	
	/**
	 * Adds a date/time argument to the end of the argument list
	 * @param value The value to add
	 */
	public LogRecordBuilder add(ZonedDateTime value) {
		if (value == null) {
			throw new NullPointerException("Value may not be null");
		}
		recArgs.add(new DateTimeValue(value));
		return this;
	}
	
	/**
	 * Adds a signed integer argument to the end of the argument list
	 * @param value The value to add
	 */
	public LogRecordBuilder add(int value) {
		recArgs.add(new IntegerValue(value));
		return this;
	}
	
	/**
	 * Adds a string argument to the end of the argument list
	 * @param value The value to add
	 */
	public LogRecordBuilder add(String value) {
		if (value == null) {
			throw new NullPointerException("Value may not be null");
		}
		recArgs.add(new StringValue(value));
		return this;
	}
	
	/**
	 * Adds a record ID argument to the end of the argument list
	 * @param value The value to add
	 */
	public LogRecordBuilder add(RecordID value) {
		if (value == null) {
			throw new NullPointerException("Value may not be null");
		}
		recArgs.add(new RecordIDValue(value));
		return this;
	}

	/**
	 * Delete an existing argument
	 * @param idx The argument index which is limited by the number of already defined arguments
	 */
	public LogRecordBuilder del(int idx) {
		recArgs.remove(idx);
		return this;
	}
	
	/**
	 * Sets an existing argument to <code>null</code>
	 * @param idx The argument index which is limited by the number of already defined arguments
	 */
	public LogRecordBuilder set(int idx) {
		recArgs.set(idx, null);
		return this;
	}

	/**
	 * Sets an existing argument to a specified value
	 * @param idx The argument index which is limited by the number of already defined arguments
	 * @param value The value to add
	 */
	public LogRecordBuilder set(int idx, boolean value) {
		recArgs.set(idx, new BooleanValue(value));
		return this;
	}
	
	/**
	 * Sets an existing argument to a specified value
	 * @param idx The argument index which is limited by the number of already defined arguments
	 * @param value The value to add
	 */
	public LogRecordBuilder set(int idx, ZonedDateTime value) {
		if (value == null) {
			throw new NullPointerException("Value may not be null");
		}
		recArgs.set(idx, new DateTimeValue(value));
		return this;
	}
	
	/**
	 * Sets an existing argument to a specified value
	 * @param idx The argument index which is limited by the number of already defined arguments
	 * @param value The value to add
	 */
	public LogRecordBuilder set(int idx, int value) {
		recArgs.set(idx, new IntegerValue(value));
		return this;
	}
	
	/**
	 * Sets an existing argument to a specified value
	 * @param idx The argument index which is limited by the number of already defined arguments
	 * @param value The value to add
	 */
	public LogRecordBuilder set(int idx, String value) {
		if (value == null) {
			throw new NullPointerException("Value may not be null");
		}
		recArgs.set(idx, new StringValue(value));
		return this;
	}
	
	/**
	 * Sets an existing argument to a specified value
	 * @param idx The argument index which is limited by the number of already defined arguments
	 * @param value The value to add
	 */
	public LogRecordBuilder set(int idx, RecordID value) {
		if (value == null) {
			throw new NullPointerException("Value may not be null");
		}
		recArgs.set(idx, new RecordIDValue(value));
		return this;
	}
	
	/**
	 * Builds the record, but doesn't write it to the file 
	 * @return The built record
	 */
	public LogRecord toRecord() {
		return LogRecord.fromArgs(getId(), getRecType(), getRecArgs());
	}

	/**
	 * Writes the record to the file hook
	 * @return The built record that has been written to the file hook
	 */
	public LogRecord write() throws IOException {
		LogRecord record = toRecord();
		logFile.writeRecord(record);
		return record;
	}


	/**
	 * Starts the process of creating a new record
	 * @param logFile The file or file structure that will hold the new record
	 * @param recType The record type which may not be <code>null</code>
	 */
	private LogRecordBuilder(LogRecordWriter logFile, String recType) {
		this.logFile = logFile;
		this.id = logFile.getNextID();
		this.recType = recType;
		recArgs = new LinkedList<Value>();
	}
}
