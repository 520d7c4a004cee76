package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.ui.division.DivisionEntityFilter;
import com.brivolor.checkpointreporter.ui.models.EntityTableModel;

/**
 * <p>
 * Provides a {@link EntityTableModel} that can be used to display rows of
 * competitors in a {@link javax.swing.JTable}, filtered by division. It uses a
 * {@link CompetitorRowModel} as the row model. A {@link CompetitorsTable} can
 * then be displayed with a simple call to {@link javax.swing.JTable#setModel(javax.swing.table.TableModel)}.
 *
 */
public class CompetitorsTableModel extends EntityTableModel<AbstractCompetitor, CompetitorsTable> {

    private final DivisionEntityFilter<AbstractCompetitor> divFilter;
    
    /**
     * Creates a new CompetitorsTableModel
     *
     * @param table The CompetitorsTable to use.
     * @param div   The {@code AbstractDivision} that determines which
     *              competitors in the {@code table} to see.
     */
    public CompetitorsTableModel(CompetitorsTable table, AbstractDivision div) {
        super(table, new CompetitorRowModel());
        divFilter = new DivisionEntityFilter<>(div);
        initFilters();
    }
    
    /**
     * Sets the {@link AbstractDivision} that determines which
     *              competitors in the {@code table} passed to the constructor to see.
     * @param div the division whose competitors are to be seen. 
     */
    public void setParent(AbstractDivision div) {
        divFilter.setParent(div);
    }
    
    /**
     * Retrieves the parent used to filter the competitors.
     * @return the parent used as a filter.
     */
    public AbstractDivision getParent() {
        return divFilter.getParent();
    }
    
    @Override
    public void clearFilters() {
        super.clearFilters();
        initFilters();
    }

    private void initFilters() {
        model.addFilter(divFilter);
    }
}
