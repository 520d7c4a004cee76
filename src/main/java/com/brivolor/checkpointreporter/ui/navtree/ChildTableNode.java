/*
 * Table node whose rows belong to the entity of its parent node, so it reacts only to database
 * events that involve that parent. Subclasses say how to read an entity's parent id, and both the
 * related entity and the logger name are taken from the parent.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.Table;

import java.util.logging.Level;

/**
 *
 * @param <E> the BaseEntity type for the table
 * @param <P> the parent node type
 * @param <T> the EntityTable type
 */
abstract class ChildTableNode<E extends BaseEntity,P extends EntityNode,T extends Table<E>> extends TableNode<E,T> {

    public ChildTableNode(P parent, T table, NavTreeEventRouter eventRouter) {
        super(parent, table, eventRouter);
    }

    @Override
    public BaseEntity getRelatedEntity() {
        // Delegates upward, so a nested table node reports the entity of the nearest entity node
        // above it.
        return getParent().getRelatedEntity();
    }

    @SuppressWarnings("unchecked")
    public P getParent(){
        return (P)getParentNode();
    }

    protected abstract RecordID getEntityParent(E entity);

    @Override
    protected boolean ignoreEvent(DatabaseEvent evt) {
        if(super.ignoreEvent(evt)) {
            getLogger().log(Level.FINEST, "ignore from superclass");
            return true;
        }

        // An event counts if either the old or the new version points at this node's parent, so a
        // record moved from division A to B is seen by the nodes of both A and B; a missing
        // version gives null, which never equals the parent id.
        RecordID oldParent = evt.getOld() != null ? getEntityParent((E)evt.getOld()) : null;
        RecordID newParent = evt.getNew() != null ? getEntityParent((E)evt.getNew()) : null;
        RecordID myParent = getParent().getEntity().getId();
        boolean ignore = !(myParent.equals(oldParent) || myParent.equals(newParent));
        getLogger().log(Level.FINEST, "old parent: {0}, new parent {1}, my parent {2}, ignore? {3}",
                new Object[]{oldParent, newParent, myParent, ignore});
        return ignore;
    }

    @Override
    protected String getLoggerName() {
        // Joins the table name and the parent's id with a dot, giving a separate logger for each
        // parent's copy of this node.
        return getTable().getName() + '.' + getRelatedEntity().getId();
    }
}
