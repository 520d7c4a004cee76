/*
 * Describes the foreign key from each stage's "division" field to the divisions table;
 * getFieldValue supplies the referenced division id by reading it from the stage.
 */
package com.brivolor.checkpointreporter.data.table.stage;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;

class StageDivisionFK extends ForeignKeyMapping<AbstractDivision, AbstractStage> {
    public StageDivisionFK(DivisionsTable divisionsTable, StagesTable stagesTable) {
        super(divisionsTable, stagesTable, "division", false, true);
    }

    @Override
    protected RecordID getFieldValue(AbstractStage entity) {
        return entity.getDivisionId();
    }
}
