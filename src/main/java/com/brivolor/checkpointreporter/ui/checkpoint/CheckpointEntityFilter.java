/*
 * Restricts entities to those whose referenced checkpoint is the parent checkpoint.
 * getParentOfChild gives the parent id for each child, and the inherited ChildEntityFilter logic
 * works from that id.
 */
package com.brivolor.checkpointreporter.ui.checkpoint;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.checkpoint.AbstractCheckpoint;
import com.brivolor.checkpointreporter.data.table.checkpoint.CheckpointReferrer;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;

public class CheckpointEntityFilter<E extends BaseEntity<E>> extends ChildEntityFilter<AbstractCheckpoint, E> {
    public CheckpointEntityFilter(AbstractCheckpoint parent) {
        super(parent);
    }

    @Override
    protected RecordID getParentOfChild(E child) {
        // A non-CheckpointReferrer entity gets null, and so does a referrer whose checkpoint is
        // null, so neither has a parent id.
        if (child instanceof CheckpointReferrer) {
            AbstractCheckpoint checkpoint = ((CheckpointReferrer)child).getCheckpoint();
            if (checkpoint != null) {
                return checkpoint.getId();
            }
        }
        
        return null;
    }
}
