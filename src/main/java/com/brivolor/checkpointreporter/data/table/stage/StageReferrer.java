/*
 * Lets any object holding a stage reference expose that stage.
 */
package com.brivolor.checkpointreporter.data.table.stage;

public interface StageReferrer {
    public AbstractStage getStage();
}
