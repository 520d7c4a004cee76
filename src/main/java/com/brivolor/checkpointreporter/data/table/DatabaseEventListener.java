/*
 * Callback contract for code that receives DatabaseEvent notices sent by DatabaseEventRouter.
 */
package com.brivolor.checkpointreporter.data.table;

public interface DatabaseEventListener {
    void onDatabaseEvent(DatabaseEvent evt);
}
