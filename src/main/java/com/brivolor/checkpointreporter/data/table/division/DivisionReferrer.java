package com.brivolor.checkpointreporter.data.table.division;

public interface DivisionReferrer {
    
    /**
     * Gets the division referenced by this entity's division field
     *
     * @return AbstractDivision containing the division
     */
    AbstractDivision getDivision();
    
}
