package com.brivolor.checkpointreporter.core;

import com.brivolor.checkpointreporter.data.table.BaseEntity;

import java.util.Collection;

/**
 * Emitted when an entity editing action occurs.
 * 
 * This emitter is used by the frontend to communicate the result of user interaction
 * with a multi entity editor. Action listeners will handle the result of the
 * action and typically store it in the database inside the backend.
 * 
 * @param <T> The entity which is edited by this EntityEditor.
 */
public interface MultiEntityEditor<T extends BaseEntity> extends ActionEventEmitter {
    
    /**
     * Retrieve a list of all newly edited entities.
     * 
     * @return the new entities representing the changes.
     */
    public Collection<T> getNewEntities();
    
}
