/*
 * Distributes a DatabaseEvent to the listeners held in this WeakLinkedList by calling each one
 * directly and in iteration order.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.util.WeakLinkedList;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Routes database events across the application
 */
public class DatabaseEventRouter extends WeakLinkedList<DatabaseEventListener> {
    private static final Logger logger = Logger.getLogger(DatabaseEventRouter.class.getCanonicalName());

    /**
     * Each listener runs synchronously on the caller's thread before the next; an exception thrown
     * by one listener stops delivery to the rest.
     */
    public void notifyListeners(DatabaseEvent evt) {
        logger.log(Level.FINEST, "Dispatching event {0} to {1} listener(s)",
                new Object[]{evt, this.size()});
        for (DatabaseEventListener l : this) {
            // Entries that come back as null from the list are skipped.
            if (Objects.nonNull(l)) {
                l.onDatabaseEvent(evt);
            }
        }
    }
}
