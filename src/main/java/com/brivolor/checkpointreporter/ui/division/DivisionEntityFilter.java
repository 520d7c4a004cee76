/*
 * Entity filter for the children of one division: the division passed to the constructor is the
 * parent, and getParentOfChild reports which division a candidate entity belongs to.
 */
package com.brivolor.checkpointreporter.ui.division;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.division.DivisionReferrer;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;

public class DivisionEntityFilter<E extends BaseEntity<E>> extends ChildEntityFilter<AbstractDivision, E> {

    public DivisionEntityFilter(AbstractDivision parent) {
        super(parent);
    }

    @Override
    protected RecordID getParentOfChild(E child) {
        if (child instanceof DivisionReferrer) {
            DivisionReferrer divRef = (DivisionReferrer)child;
            AbstractDivision div = divRef.getDivision();
            if(div != null) return div.getId();
        }
        return null;
    }
    
}
