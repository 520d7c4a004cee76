/*
 * Keeps an in-memory map from each entity's record ID to the manager of the table that holds it,
 * so code holding only an ID can find its table. setEntityTable adds an entry, and forgetEntity or
 * clear removes it. Looking up an unknown ID throws EntityNotFoundException rather than returning
 * null.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.exceptions.EntityNotFoundException;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

class TableMapper
    implements TableMapperInterface
{
        private static Logger logger = Logger.getLogger("com.brivolor.checkpointreporter.TableMapper");
        
        /**
         * Keyed by RecordID in a TreeMap, so lookups rely on RecordID's natural ordering.
         */
        private final Map<RecordID,TableEntityManager> recordMap = new TreeMap<>();
        
        public TableMapper()
        {
        }
        
        @Override
        public void clear()
        {
            this.recordMap.clear();
        }
        
        /**
         * Assigns entity to a table
         * @param id entity id to map
         * @param table associated table
         */
        @Override
        public void setEntityTable( RecordID id, TableEntityManager table )
        {
            // table.getName() is read before the put, so a null table fails here and never gets
            // stored as a map value.
            logger.log( Level.FINEST, "Record {0} mapped to table {1}", new Object[]{ id, table.getName() } );
            // Remapping an ID replaces its earlier table.
            this.recordMap.put(id, table);
        }

        /**
         * Remove entity from mapping
         * @param id entity id to remove
         */
        @Override
        public void forgetEntity( RecordID id )
        {
            logger.log( Level.FINEST, "Record {0} mapping discarded", id  );    
            // Forgetting an ID that was never mapped changes nothing.
            this.recordMap.remove(id);
        }

        @Override
        public TableEntityManager getEntityTable( RecordID id )
            throws EntityNotFoundException
        {
            TableEntityManager table = this.recordMap.get(id);
            // A null here can only mean the ID is absent, because null tables are never stored.
            if( table == null ) {
                throw new EntityNotFoundException(id);
            }
            return table;
        }
}
