package com.brivolor.checkpointreporter.data.log;

import com.brivolor.checkpointreporter.data.RecordID;

import java.io.IOException;

public interface LogRecordWriter {

    /**
     * Provide a new record ID object.  The instance of the interface
     * must keep track of any history necessary to generate a
     * unique ID that has the following properties:
     * <ul>
     *  <li>Is unique and not equal to any previously generated
     *      ID.</li>
     *  <li>Is derived from or related to the same external source
     *      (usually a station ID or call sign) that has been
     *      passed to previous calls.</li>
     *  <li>Is increasing any prior IDs for the source</li>
     * </ul>
     * @return A new record ID
     */
    RecordID getNextID();

    /**
     * Write a log record and flush any buffer to make sure
     * that the record is saved even in the event of an
     * abnormal termination.
     */
    void writeRecord(LogRecord rec) throws IOException;

}
