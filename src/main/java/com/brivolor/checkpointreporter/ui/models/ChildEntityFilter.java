/*
 * Subset filter that hides every entity whose parent identifier differs from the held parent's
 * identifier, and hides everything while no parent is set. It also listens for database events on
 * that parent: an update swaps in the new parent object and a delete clears it, which then hides
 * all entities. The listener is registered on the parent itself, and the subscribed flag records
 * whether subscribe was called so that setParent can move the registration to a new parent.
 */
package com.brivolor.checkpointreporter.ui.models;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.DatabaseSubscriber;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filters entities by their parent entity
 *
 * @param <P> Parent entity type
 * @param <E> Entity type
 */
public abstract class ChildEntityFilter<P extends BaseEntity<P>, E extends BaseEntity<E>>
    implements EntitySubsetFilter<E>, DatabaseSubscriber, DatabaseEventListener {

    protected final Logger logger;

    private P parent;
    private boolean subscribed;


    public ChildEntityFilter(P parent) {
        this.logger = Logger.getLogger(getClass().getCanonicalName());
        this.parent = parent;
        this.subscribed = false;
    }


    public P getParent() {
        return parent;
    }

    public void setParent(P parent) {
        // Moves the listener from the old parent to the new one only when currently subscribed;
        // otherwise it just stores the parent, so an unsubscribed filter registers with neither.
        boolean wasSubscribed = isSubscribed();
        if (wasSubscribed)
            unsubscribeParent();
        this.parent = parent;
        if (wasSubscribed)
            subscribeParent();
    }


    public boolean isSubscribed() {
        return subscribed;
    }

    @Override public void subscribe() {
        subscribeParent();
    }

    @Override public void unsubscribe() {
        unsubscribeParent();
    }


    @Override public void onDatabaseEvent(DatabaseEvent evt) {
        // Check only events for parent record
        if ((evt.getOld() == getParent()) || (evt.getNew() == getParent())) {
            // Parent matching uses reference identity, so the event must carry the very object
            // held here; an update then replaces it, so later events for the new object still
            // match.
            switch (evt.getRecType()) {
                case "UPDATE":
                    // Replace parent with the new record
                    this.parent = (P)evt.getNew();
                    logger.log(Level.FINEST, "Parent entity has been replaced: {0}", parent);
                    break;

                case "DELETE":
                    logger.finest("Parent entity has been deleted");
                    this.parent = null;
                    break;
            }
        }
    }


    private void subscribeParent() {
        logger.log(Level.FINEST, "Subscribing to parent entity {0}", parent);
        if (parent != null)
            parent.addDatabaseListener(this);
        // Set even when parent is null, so a later setParent still registers with the new parent.
        subscribed = true;
    }

    private void unsubscribeParent() {
        if (subscribed) {
            logger.log(Level.FINEST, "Unsubscribing from parent entity {0}", parent);
            if (parent != null)
                parent.removeDatabaseListener(this);
            subscribed = false;
        }
    }


    @Override public boolean isFiltered(E entity) {
        if (parent == null)
            return true;

        // Example: with parent id 7, a child reporting parent 7 gives false and is kept; a child
        // reporting 9 or null is hidden.
        return !parent.getId().equals(getParentOfChild(entity));
    }

    /**
     * Gets parent identifier of the child entity
     *
     * @param child Child entity
     * @return Identifier of child's parent
     */
    protected abstract RecordID getParentOfChild(E child);
}
