/*
 * Callback receiving every event an EntitySubsetModel broadcasts to its listeners.
 */
package com.brivolor.checkpointreporter.ui.models;

public interface EntitySubsetEventListener {
    void onSubsetModelEvent(EntitySubsetEvent evt);
}
