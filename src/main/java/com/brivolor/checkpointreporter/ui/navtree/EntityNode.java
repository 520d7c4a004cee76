/*
 * Base tree node bound to one database entity, taking its label, ordering and lookups from that
 * entity. Once subscribed, it listens on the entity: on update it swaps in the new version and
 * tells the tree, through the event router, which node changed by giving its path, and on delete
 * it stops listening. Subclasses add children and override the lookup for nested entities.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEvent;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.util.logging.Level;

import javax.swing.event.TreeModelEvent;

/**
 * abstract NavTreeNode to represent an individual table entity
 * @param <T> the type of entity represented by a given node instance
 */
abstract class EntityNode<T extends BaseEntity> extends BaseNode{

    /**
     * Not final, because an update replaces it with the new version of the record.
     */
    private T entity;

    public EntityNode(NavTreeNode parent, T entity, NavTreeEventRouter eventRouter) {
        super(parent, eventRouter);
        this.entity = entity;
    }

    @Override
    public void reload() throws DatabaseException{
        //do nothing - an entity node has no content to reload by default
    }

    @Override
    public BaseEntity getRelatedEntity() {
        return getEntity();
    }

    @Override
    public String toString() {
        return entity.getLabel();
    }

    public T getEntity() {
        return entity;
    }

    @Override
    public void subscribe() {
        getLogger().log(Level.FINEST, "Subscribing to {0}", entity);
        entity.addDatabaseListener(this);
    }

    @Override
    public void unsubscribe() {
        getLogger().log(Level.FINEST, "Unsubscribing from {0}", entity);
        entity.removeDatabaseListener(this);
    }

    @Override
    public void onDatabaseEvent(DatabaseEvent evt) {
        //we're only interested in events from our entity's table
        if(evt.getTable() != entity.getTable()) return;
        // Only UPDATE and DELETE are handled; any other record type is ignored.
        switch (evt.getRecType()){
            case "UPDATE":
                onUpdateEntity((T)evt.getNew());
                break;
            case "DELETE":
                onDeleteEntity((T)evt.getOld());
                break;
            default:
                break;
        }
    }

    @Override
    public int compareTo(NavTreeNode o) {
        // A null argument sorts this node after it.
        if(o==null) return 1;

        if(o instanceof EntityNode){
            // Two entity nodes compare by their entities; if the other node is not an entity node,
            // the labels are compared with String ordering instead.
            return getEntity().compareTo(((EntityNode)o).getEntity());
        } else {
            return this.toString().compareTo(o.toString());
        }
    }

    @Override
    public NavTreeNode getChildForEntity(BaseEntity entity) {
        getLogger().log(Level.FINEST, "Look up node for {0}", entity);
        // Ids are compared against getRelatedEntity, so only an exact id match returns this node
        // and any other entity gives null.
        if(entity.getId().equals(getRelatedEntity().getId())){
            getLogger().finest("Entity is managed by this node");
            return this;
        } else {
            getLogger().finest("Entity is managed by another node");
            return null;
        }
    }

    protected void onUpdateEntity(T entity) {
        getLogger().log(Level.FINEST, "Replacing {0} with {1}", new Object[]{this.entity, entity});
        this.entity = entity;
        // The event carries the full path from the root, so the tree can locate the changed node.
        eventRouter.notifyTreeNodesChanged(new TreeModelEvent(this, getNodePath()));
    }

    protected void onDeleteEntity(T entity) {
        // Does nothing beyond ending the subscription to the entity.
        unsubscribe();
    }

    @Override
    protected String getLoggerName() {
        T entity = getEntity();
        // Uses the entity current at call time, joining its table name and id with a dot.
        return entity.getTable().getName() + '.' + entity.getId();
    }
}
