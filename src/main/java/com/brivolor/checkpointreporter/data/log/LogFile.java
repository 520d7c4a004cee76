package com.brivolor.checkpointreporter.data.log;

import com.brivolor.checkpointreporter.data.RecordID;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class LogFile implements LogRecordWriter, LogRecordFactory {
	
	/**
	 * Used to save the station ID for generating new records
	 */
	private String stationId;
	
	/**
	 * Current file system path of the log file (or <code>null</code> if there is none)
	 */
	private String filename;
	
	/**
	 * Current file reader (or <code>null</code> if not reading)
	 */
	private BufferedReader reader;
	
	/**
	 * Current file writer (or <code>null</code> if not writing)
	 */
	private BufferedWriter writer;
	
	/**
	 * Buffer for outgoing records when there is no filename
	 */
	private List<String> unwrittenRecords;
	
	/**
	 * Create a log file for the specified station.
	 * <p>The log file must be named by calling {@link #newLog(String)} before records can be written.</p>
	 * @param stationId The station ID passed to {@link RecordID#getNew(String)} for new records
	 */
	public LogFile(String stationId)
	{
		this.stationId = stationId;
		filename = null;
		initRecordBuffer();
	}
	
	/**
	 * Create a log file for the specified station and existing filename.
	 * Writing will append the file.
	 * @param stationId The station ID passed to {@link RecordID#getNew(String)} for new records
	 * @param filename The file system path of the data file to read/append
	 */
	public LogFile(String stationId, String filename)
	{
		this.stationId = stationId;
		this.filename = filename;
		initRecordBuffer();
	}

	/**
	 * @return The station ID passed to {@link RecordID#getNew(String)} for new records
	 */
	public String getStationId() {
		return stationId;
	}

	/**
	 * @param newId The station ID passed to {@link RecordID#getNew(String)} for new records
	 */
	public void setStationId(String newId) {
		stationId = newId;
	}

	/* (non-Javadoc)
	 * @see com.brivolor.checkpointreporter.data.log.LogRecordFactory#newRecord(java.lang.String)
	 */
	@Override
	public LogRecordBuilder newRecord(String recType) {
		return LogRecordBuilder.fromStation(this, recType);
	}

	/**
	 * <p>Closes the current file and starts or resumes using a new file.</p>
	 * <p>When the filename is not <code>null</code> then it will append any
	 * existing file if present</p>
	 * @param filename The path and name of the file to be used
	 * @throws IOException
	 */
	public void newLog(String filename) throws IOException
	{
		close();
		this.filename = filename;
		initRecordBuffer();
	}

	/**
	 * Close the file when saving is complete
	 */
	public void close() throws IOException {
		if (reader != null) {
			reader.close();
			reader = null;
		}
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	/**
	 * <p>Close the current file and start a new file with the specified name.</p>
	 * <p>When the current filename is not <code>null</code> then it will be copied over the new file if possible.</p>
	 * <p>The new file will now be used for reading/appending any incoming log records.</p>
	 * <p>While the current filename is <code>null</code>, the previous file will be unchanged and the new file
	 * will be created immediately to receive any buffered records.</p>
	 * @param newFilename The path and name of the new file
	 * @throws IOException Any I/O errors preventing the copy
	 */
	public void saveAs(String newFilename) throws IOException {
		String oldFilename = filename;
		FileSystem fs = FileSystems.getDefault();
		if (oldFilename != null) {
			close();
			Path src = fs.getPath(oldFilename);
			Path dest = fs.getPath(newFilename);
			if (src.toFile().exists()) {
				Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
			}
		} else {
			// The buffered records replace whatever the new file held
			Files.deleteIfExists(fs.getPath(newFilename));
		}
		filename = newFilename;
		// Force the new file to be created if there are buffered records
		if (unwrittenRecords != null) {
			getWriter().flush();
		}
	}

	/**
	 * @return The next record from the file, or <code>null</code> when no more records, or <code>null</code> when no open file
	 * @throws ParseException
	 * @throws {@link IOException}
	 */
	public LogRecord readRecord() throws IOException, ParseException {
		BufferedReader rd = getReader();
		String raw = null;
		if (rd != null) {
			raw = rd.readLine();
		}
		if (raw == null) {
			return null;
		}
		raw += LogRecord.LOG_REC_TERMINATOR;
		return LogRecord.fromString(raw);
	}

	/* (non-Javadoc)
	 * @see com.brivolor.checkpointreporter.data.log.LogRecordWriter#getNextID()
	 */
	@Override
	public RecordID getNextID() {
		return RecordID.getNew(stationId);
	}

	/**
	 * <p>Writes a record to the log file.</p>
	 * @param record The record to append to the file
	 * @throws IOException Any write errors encountered.
	 */
	@Override
	public void writeRecord(LogRecord record) throws IOException {
		if (filename != null) {
			BufferedWriter wr = getWriter();
			wr.write(record.toString());
			wr.flush();
		} else {
			unwrittenRecords.add(record.toString());
		}
	}
	
	/**
	 * @return Either an open reader or <code>null</code> if there is not an existing file
	 * @throws IOException 
	 */
	private BufferedReader getReader() throws IOException {
		if (writer != null) {
			close();
		}
		if (reader == null && filename != null) {
			FileSystem fs = FileSystems.getDefault();
			Path src = fs.getPath(filename);
			if (src.toFile().exists()) {
				reader = new BufferedReader(new FileReader(filename));
			}
		}
		return reader;
	}

	private BufferedWriter getWriter() throws IOException {
		if (reader != null) {
			close();
		}
		if (writer == null) {
			writer = new BufferedWriter(new FileWriter(filename, true));
			// Write any buffered records and discard the buffer.
			if (unwrittenRecords != null) {
				for (String record : unwrittenRecords) {
					writer.write(record);
				}
				unwrittenRecords = null;
			}
		}
		return writer;
	}
	
	/**
	 * Creates a new record buffer if the filename is <code>null</code>
	 */
	private void initRecordBuffer() {
		if (filename != null) {
			unwrittenRecords = null;
		} else {
			unwrittenRecords = new LinkedList<String>();
		}
	}
}
