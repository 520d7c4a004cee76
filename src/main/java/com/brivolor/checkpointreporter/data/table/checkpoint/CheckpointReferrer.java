/*
 * Implemented by entities that belong to, and can resolve, one checkpoint.
 */
package com.brivolor.checkpointreporter.data.table.checkpoint;

public interface CheckpointReferrer {
    AbstractCheckpoint getCheckpoint();
}
