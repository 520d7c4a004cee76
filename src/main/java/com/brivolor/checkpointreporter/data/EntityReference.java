package com.brivolor.checkpointreporter.data;

/**
 * This interface defines an object that can be a reference to any entity that uses a record
 * ID for a primary key. An entity reference is an object that may contain some extra data
 * related to the reference but may not have the entire record loaded.
 */
public interface EntityReference {
    public RecordID getId();
}
