/*
 * Lists the stages of a single division. A DivisionEntityFilter holding that division is added to
 * the inherited model's filters at construction and again after each clearFilters, so clearing
 * never lets other divisions' stages through. setParent switches the division on that same filter.
 */
package com.brivolor.checkpointreporter.ui.stage;

import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.data.table.stage.StagesTable;
import com.brivolor.checkpointreporter.ui.division.DivisionEntityFilter;
import com.brivolor.checkpointreporter.ui.models.EntityTableModel;

/**
 * Table model used to show all the stages within an {@link AbstractDivision}.
 */
public class StagesTableModel extends EntityTableModel<AbstractStage, StagesTable> {
    /**
     * The single filter kept for the model's lifetime; changing its division changes which stages
     * pass.
     */
    private final DivisionEntityFilter<AbstractStage> divFilter;
    
    public StagesTableModel(StagesTable table, AbstractDivision div) {
        super(table, new StagesRowModel());
        
        divFilter = new DivisionEntityFilter<>(div);
        
        initFilters();
    }
    
    /**
     * Set the parent division.
     * @param div the division whose stages are shown
     */
    public void setParent(AbstractDivision div) {
        divFilter.setParent(div);
    }
    public AbstractDivision getParent() {
        return divFilter.getParent();
    }
    
    @Override
    public void clearFilters() {
        // The superclass clears the filters first, and then the division filter is added back.
        super.clearFilters();
        
        initFilters();
    }
    
    private void initFilters() {
        model.addFilter(divFilter);
    }
}
