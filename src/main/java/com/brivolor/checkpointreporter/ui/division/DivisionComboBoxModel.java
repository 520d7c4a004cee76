/*
 * Combo box model listing divisions from the given event's database, narrowed by an
 * EventEntityFilter built on that same event, so evt must be non-null and supplies both the table
 * and the filter.
 */
package com.brivolor.checkpointreporter.ui.division;

import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionsTable;
import com.brivolor.checkpointreporter.data.table.event.AbstractEvent;
import com.brivolor.checkpointreporter.ui.event.EventEntityFilter;
import com.brivolor.checkpointreporter.ui.models.ChildEntityComboBoxModel;

public class DivisionComboBoxModel extends ChildEntityComboBoxModel<AbstractEvent, AbstractDivision, DivisionsTable> {

    public DivisionComboBoxModel(AbstractEvent evt) {
        super(evt.getDatabase().getDivisionsTable(), new EventEntityFilter<>(evt));
    }
    
}
