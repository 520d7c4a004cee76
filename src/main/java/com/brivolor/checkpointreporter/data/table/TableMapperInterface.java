package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;

/**
 * Maps entity record IDs to the {@link TableEntityManager} of the table
 * containing them. Mappings are added with
 * {@link #setEntityTable(com.brivolor.checkpointreporter.data.RecordID, TableEntityManager) }
 * and removed with {@link #forgetEntity(com.brivolor.checkpointreporter.data.RecordID)
 * }. {@link #clear() } dumps all mappings.
 */
public interface TableMapperInterface
{
    /**
     * Assigns entity to a table
     * @param id entity id to map
     * @param table associated table
     */
    public void setEntityTable( RecordID id, TableEntityManager table );
    
    /**
     * Remove entity from mapping
     * @param id entity id to remove
     */
    public void forgetEntity( RecordID id );
    
    /**
     * Gets manager of table containing entity
     * @param id entity id to search for
     * @return table
     * @throws EntityNotFoundException if not found
     */
    public TableEntityManager getEntityTable( RecordID id )
        throws EntityNotFoundException;
    
    /**
     * Clears cache of associated records.
     */
    public void clear();
}
