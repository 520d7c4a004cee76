/*
 * Contract for objects that can start and stop receiving database notices through paired subscribe
 * and unsubscribe calls.
 */
package com.brivolor.checkpointreporter.data.table;

public interface DatabaseSubscriber {
    void subscribe();

    void unsubscribe();
}
