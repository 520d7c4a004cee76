/*
 * Multimap from a field value to the sorted set of RecordIDs holding that value, built on a
 * TreeMap. Keys must therefore be mutually comparable and non-null. Buckets are created on first
 * map and deleted once emptied, so hasKey is true only while at least one record holds the value.
 */
package com.brivolor.checkpointreporter.data.table;

import com.brivolor.checkpointreporter.data.RecordID;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Index<T> {
    private Map<T, Set<RecordID>> index = new TreeMap<>();

    public boolean hasKey(T value) {
        return this.index.containsKey(value);
    }

    public Set<RecordID> get(T value) {
        // Returns the live bucket, or null for an absent key; changes to it show up in the index.
        return this.index.get(value);
    }

    public void clear() {
        this.index.clear();
    }

    /**
     * Example: map(r1,"A") creates bucket "A"={r1}, and map(r2,"A") extends it to {r1,r2}; mapping
     * the same pair twice has no effect, since the bucket is a set.
     */
    public void map(RecordID id, T value) {
        Set<RecordID> valueSet;
        if (this.hasKey(value)) {
            valueSet = this.index.get(value);
        } else {
            logger.log(Level.FINEST, "Creating index bucket for {0}", value);
            valueSet = new TreeSet<>();
            this.index.put(value, valueSet);
        }
        logger.log(Level.FINEST, "Adding record {0} to index bucket {1}", new Object[] {id, value});
        valueSet.add(id);
    }

    /**
     * An absent value is ignored; removing the last ID drops the bucket, so it stops counting as a
     * duplicate for unique checks.
     */
    public void unmap(RecordID id, T value) {
        if (this.hasKey(value)) {
            Set<RecordID> valueSet = index.get(value);
            logger.log(Level.FINEST, "Removing record {0} from index bucket {1}", new Object[] {id, value});
            valueSet.remove(id);
            if (valueSet.isEmpty()) {
                logger.log(Level.FINEST, "Removing empty index bucket {0}", value);
                this.index.remove(value);
            }
        }
    }

    private static Logger logger = Logger.getLogger(Index.class.getName());
}
