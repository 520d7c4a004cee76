/*
 * A database subscriber and event listener that also exposes the entity it is bound to, of any
 * type.
 */
package com.brivolor.checkpointreporter.ui;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.DatabaseEventListener;
import com.brivolor.checkpointreporter.data.table.DatabaseSubscriber;

public interface EntityView extends DatabaseSubscriber, DatabaseEventListener {

    public BaseEntity<?> getEntity();

}
