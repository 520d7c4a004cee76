package com.brivolor.checkpointreporter.data.log;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.value.BooleanValue;
import com.brivolor.checkpointreporter.data.value.DateTimeValue;
import com.brivolor.checkpointreporter.data.value.IntegerValue;
import com.brivolor.checkpointreporter.data.value.RecordIDValue;
import com.brivolor.checkpointreporter.data.value.StringValue;
import com.brivolor.checkpointreporter.data.value.Value;

import java.text.ParseException;
import java.time.ZonedDateTime;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LogRecord {
	public static final int POSN_REC_TYPE = 34;
	public static final char LOG_REC_FIELD_SEP = '\t';
	public static final String LOG_REC_TERMINATOR = "\r\n";
	public static final int LOG_REC_MIN_SIZE = 43;
	
	private final RecordID id;
	private final String recType;
	
	/**
	 * ASCII tab separated record string when created from a string,
	 * or <code>null</code> if created from arguments
	 */
	private String recArgsStr;
	
	/**
	 * List of start positions for all field separators
	 * when recArgsStr is not null,
	 * or <code>null</code> if creating record arguments
	 */
	private int[] fieldPositions;
	
	/**
	 * Parsed record arguments
	 * Partially parsed arguments will have <code>null</code> entries
	 * Arguments set to <code>null</code> will be exported as empty fields
	 * or <code>null</code> if parsing from string
	 */
	private Value[] recArgs;

	/**
	 * Create a record from a string
	 * @param record For detailed requirements for the structure of this string,
	 * look at the description of the Log File Format
	 * @return A fully populated <code>LogRecord</code> object.
	 * @throws ParseException When for any reason the record could not be parsed.
	 */
	public static LogRecord fromString(String record) throws ParseException {
		if (record.length() < LOG_REC_MIN_SIZE) {
			throw new ParseException("Log record is truncated", 0);
		}
		if (!record.endsWith(LOG_REC_TERMINATOR)) {
			throw new ParseException("Log record is missing terminator", record.length());
		}
		int argsDelim = record.indexOf(LOG_REC_FIELD_SEP, POSN_REC_TYPE);
		if (argsDelim < 0) {
			throw new ParseException("Could not find start of args", POSN_REC_TYPE);
		}
		String recType = record.substring(POSN_REC_TYPE, argsDelim);
		String recArgs = record.substring(argsDelim+1, record.length() - LOG_REC_TERMINATOR.length());
		RecordID id = RecordID.fromString(record.substring(0, POSN_REC_TYPE));
		LogRecord lr = new LogRecord(id, recType);
		lr.recArgsStr = recArgs;
		return lr;
	}
	
	/**
	 * Create a record from arguments
	 * @param id The valid record ID for the new record
	 * @param recType The type of record
	 * @param recArgs A set of arguments.  May contain <code>null</code> values.
	 * @return A fully populated <code>LogRecord</code> object
	 */
	public static LogRecord fromArgs(RecordID id, String recType, Value[] recArgs) {
		LogRecord lr = new LogRecord(id, recType);
		lr.recArgs = recArgs;
		return lr;
	}
	
	/**
	 * @return The record's unique ID
	 */
	public RecordID getId() {
		return id;
	}
	
	/**
	 * @return The record type
	 */
	public String getRecType() {
		return recType;
	}
	
	/**
	 * @return The number of arguments contained in this record
	 */
	public int getArgCount() {
		if (recArgs != null) {
			return recArgs.length;
		} else {
			scanDelimiters();
			return fieldPositions.length + 1;
		}
	}
	
	/**
	 * @param idx The 0 based index of the argument
	 * @return <code>true</code> when an argument has been set to <code>null</code>
	 * @throws ArrayIndexOutOfBoundsException When idx is outside the bounds of the arguments
	 */
	public boolean isArgNull(int idx)
	{
		if (recArgsStr == null) {
			return recArgs[idx] == null;
		} else {
			return getRawArgString(idx).trim().isEmpty();
		}
	}
	
	/**
	 * @param idx The 0 based index of the argument
	 * @return The date/time value
	 * @throws ParseException When an argument's value can not be parsed
	 * @throws ArrayIndexOutOfBoundsException When idx is outside the bounds of the arguments
	 * @throws ClassCastException When an argument is not a date/time
	 */
	public ZonedDateTime getDateTimeArg(int idx)
	throws ParseException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		if (recArgs != null) {
			Value arg = getArgValue(idx);
			if (arg != null) {
				if (arg instanceof DateTimeValue) {
					return ((DateTimeValue) arg).valueOf();
				} else {
					throw new ClassCastException("Argument is not a date/time");
				}
			}
		}
		String raw = getRawArgString(idx);
		DateTimeValue arg = DateTimeValue.parse(raw);
		if (recArgs == null) {
			recArgs = new Value[getArgCount()];
		}
		recArgs[idx] = arg;
		return arg.valueOf();
	}
	
	/**
	 * @param idx The 0 based index of the argument
	 * @return The boolean value
	 * @throws ParseException When an argument's value can not be parsed
	 * @throws ArrayIndexOutOfBoundsException When idx is outside the bounds of the arguments
	 * @throws ClassCastException When an argument is not a boolean
	 */
	public boolean getBooleanArg(int idx)
	throws ParseException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		if (recArgs != null) {
			Value arg = getArgValue(idx);
			if (arg != null) {
				if (arg instanceof BooleanValue) {
					return ((BooleanValue) arg).valueOf();
				} else {
					throw new ClassCastException("Argument is not a boolean");
				}
			}
		}
		String raw = getRawArgString(idx);
		BooleanValue arg = BooleanValue.parse(raw);
		if (recArgs == null) {
			recArgs = new Value[getArgCount()];
		}
		recArgs[idx] = arg;
		return arg.valueOf();
	}
	
	/**
	 * @param idx The 0 based index of the argument
	 * @return The signed integer value
	 * @throws ParseException When an argument's value can not be parsed
	 * @throws ArrayIndexOutOfBoundsException When idx is outside the bounds of the arguments
	 * @throws ClassCastException When an argument is not an integer
	 */
	public int getIntegerArg(int idx)
	throws ParseException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		if (recArgs != null) {
			Value arg = getArgValue(idx);
			if (arg != null) {
				if (arg instanceof IntegerValue) {
					return ((IntegerValue) arg).valueOf();
				} else {
					throw new ClassCastException("Argument is not an integer");
				}
			}
		}
		String raw = getRawArgString(idx);
		IntegerValue arg = IntegerValue.parse(raw);
		if (recArgs == null) {
			recArgs = new Value[getArgCount()];
		}
		recArgs[idx] = arg;
		return arg.valueOf();
	}
	
	/**
	 * @param idx The 0 based index of the argument
	 * @return The string value
	 * @throws ParseException When an argument's value can not be parsed
	 * @throws ArrayIndexOutOfBoundsException When idx is outside the bounds of the arguments
	 * @throws ClassCastException When an argument is not a string
	 */
	public String getStringArg(int idx)
	throws ParseException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		if (recArgs != null) {
			Value arg = getArgValue(idx);
			if (arg != null) {
				if (arg instanceof StringValue) {
					return ((StringValue) arg).valueOf();
				} else {
					throw new ClassCastException("Argument is not a string");
				}
			}
		}
		String raw = getRawArgString(idx);
		StringValue arg = StringValue.parse(raw);
		if (recArgs == null) {
			recArgs = new Value[getArgCount()];
		}
		recArgs[idx] = arg;
		return arg.valueOf();
	}
	
	/**
	 * @param idx The 0 based index of the argument
	 * @return The record ID value
	 * @throws ParseException When an argument's value can not be parsed
	 * @throws ArrayIndexOutOfBoundsException When idx is outside the bounds of the arguments
	 * @throws ClassCastException When an argument is not a record ID
	 */
	public RecordID getRecordIDArg(int idx)
	throws ParseException, ArrayIndexOutOfBoundsException, ClassCastException
	{
		if (recArgs != null) {
			Value arg = getArgValue(idx);
			if (arg != null) {
				if (arg instanceof RecordIDValue) {
					return ((RecordIDValue) arg).valueOf();
				} else {
					throw new ClassCastException("Argument is not a record ID");
				}
			}
		}
		String raw = getRawArgString(idx);
		RecordIDValue arg = RecordIDValue.parse(raw);
		if (recArgs == null) {
			recArgs = new Value[getArgCount()];
		}
		recArgs[idx] = arg;
		return arg.valueOf();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(getId().toString());
		str.append(LOG_REC_FIELD_SEP);
		str.append(getRecType());
		if (recArgsStr != null) {
			str.append(LOG_REC_FIELD_SEP);
			str.append(recArgsStr);
		} else {
			for (Value recArg : recArgs) {
				str.append(LOG_REC_FIELD_SEP);
				if (recArg != null) {
					str.append(recArg.toString());
				}
			}
		}
		str.append(LOG_REC_TERMINATOR);
		return str.toString();
	}
	
	/**
	 * Scan all the field separators to save their index
	 */
	private void scanDelimiters() {
		if (fieldPositions == null) {
			List<Integer> positions = new LinkedList<Integer>();
			for (int i = 0; i < recArgsStr.length(); i++) {
				if (recArgsStr.charAt(i) == LOG_REC_FIELD_SEP) {
					positions.add(i);
				}
			}
			fieldPositions = new int[positions.size()];
			Iterator<Integer> it = positions.iterator();
			for (int i = 0; i < fieldPositions.length; i++) {
				fieldPositions[i] = it.next();
			}
		}
	}
	
	/**
	 * Gets the argument value
	 * @param idx The 0 based index of the argument
	 * @return The argument value
	 * @throws ArrayIndexOutOfBoundsException When the index is out of range
	 */
	private Value getArgValue(int idx) {
		if (idx < 0) {
			throw new ArrayIndexOutOfBoundsException("Argument index out of bounds: " + Integer.toString(idx));
		}
		if (idx < recArgs.length) {
			return recArgs[idx];
		}
		throw new ArrayIndexOutOfBoundsException("Argument index out of bounds: " + Integer.toString(idx));
	}
	
	/**
	 * @param idx The 0 based index of the argument
	 * @return The raw string value
	 * @throws ArrayIndexOutOfBoundsException When the index is out of range
	 */
	public String getRawArgString(int idx) throws ArrayIndexOutOfBoundsException
	{
		if (recArgsStr == null) {
			Value<?> val = null;
			if (recArgs != null) {
				val = recArgs[idx];
			}
			if (val == null) {
				return "";
			}
			return val.toString();
		}
		scanDelimiters();
		String out;
		if (idx < 0) {
			throw new ArrayIndexOutOfBoundsException("Argument index out of bounds: " + Integer.toString(idx));
		}
		if (idx == 0) {
			if (fieldPositions.length > 0) {
				out = recArgsStr.substring(0, fieldPositions[idx]);
			} else {
				out = recArgsStr;
			}
		} else if (idx < fieldPositions.length) {
			out = recArgsStr.substring(fieldPositions[idx - 1] + 1, fieldPositions[idx]);
		} else {
			if (idx != fieldPositions.length) {
				throw new ArrayIndexOutOfBoundsException("Argument index out of bounds: " + Integer.toString(idx));
			}
			out = recArgsStr.substring(fieldPositions[idx - 1] + 1, recArgsStr.length());
		}
		return out;
	}

	/**
	 * <p><code>LogRecord</code> objects should only be created using the static
	 * methods {@link #fromString(String)} and {@link #fromArgs(RecordID, String, Value[])}.</p>
	 */
	private LogRecord(RecordID id, String recType) {
		this.id = id;
		this.recType = recType;
	}
}
