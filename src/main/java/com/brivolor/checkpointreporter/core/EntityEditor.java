package com.brivolor.checkpointreporter.core;

import com.brivolor.checkpointreporter.data.table.BaseEntity;

/**
 * Emitted when an entity editing action occurs.
 * 
 * This emitter is used by the frontend to communicate the result of user interaction
 * with an entity editor. Action listeners will handle the result of the
 * action and typically store it in the database inside the backend.
 * 
 * @param <T> The entity which is edited by this EntityEditor.
 */
public interface EntityEditor<T extends BaseEntity> extends ActionEventEmitter {
    
    /**
     * Whether the editor is finishing an add-another action or direct finish.
     * 
     * @return {@code true} if more editing is to follow
     */
    public boolean isAddingMore();
    
    /**
     * Retrieve the result of an entity change action.
     * 
     * @return a new immutable entity representing the changes.
     */
    public T getNewEntity();
    
}
