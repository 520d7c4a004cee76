package com.brivolor.checkpointreporter.data.log;

public interface LogRecordFactory {
    /**
     * Starts the creation of a new record which may be of any type,
     * however, the validity of the record will depend on the validity
     * of the arguments passed to the builder
     * (see the <code>add</code> methods of {@link LogRecordBuilder}).
     *
     * @param recType
     *            The record type which may not be <code>null</code>
     * @return An instance of {@link LogRecordBuilder} which can be used to
     *         to validate and write the new record
     */
    LogRecordBuilder newRecord(String recType);
}
