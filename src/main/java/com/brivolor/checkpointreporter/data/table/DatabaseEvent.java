/*
 * Immutable notice of one change to a table, pairing the table and the Database record-type
 * constant with the entity before and after the change. The three factories fix which side is
 * null: an insert has no old entity, and a delete has no new one.
 */
package com.brivolor.checkpointreporter.data.table;

public class DatabaseEvent {
    public static DatabaseEvent insert(Table table, BaseEntity newValue) {
        return new DatabaseEvent(table, Database.LOG_REC_TYPE_INSERT, null, newValue);
    }

    public static DatabaseEvent update(Table table, BaseEntity oldValue, BaseEntity newValue) {
        return new DatabaseEvent(table, Database.LOG_REC_TYPE_UPDATE, oldValue, newValue);
    }

    public static DatabaseEvent delete(Table table, BaseEntity oldValue) {
        return new DatabaseEvent(table, Database.LOG_REC_TYPE_DELETE, oldValue, null);
    }

    private final Table table;
    private final String recType;
    private final BaseEntity oldEntity;
    private final BaseEntity newEntity;

    /**
     * Private, so every event comes from one of the factories and its record type always matches
     * its null pattern.
     */
    private DatabaseEvent(Table table, String recType, BaseEntity oldValue, BaseEntity newValue) {
        this.table = table;
        this.recType = recType;
        this.oldEntity = oldValue;
        this.newEntity = newValue;
    }

    @Override
    public String toString() {
        // Calls getTable().getName(), so the table must not be null.
        return "<" + this.getClass().getCanonicalName()
                + " Table: " + this.getTable().getName()
                + " Type: " + this.getRecType()
                + " Old: " + this.getOld()
                + " New: " + this.getNew() + ">";
    }

    public Table getTable() {
        return table;
    }

    public String getRecType() {
        return recType;
    }

    public BaseEntity getOld() {
        return oldEntity;
    }

    public BaseEntity getNew() {
        return newEntity;
    }
}
