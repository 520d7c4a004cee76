/*
 * Orders sightings chronologically by their actual date-time, earliest first, for any sort that
 * takes a Comparator.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;

import java.util.Comparator;

class SightingSorter implements Comparator<AbstractSighting> {
    @Override
    public int compare(AbstractSighting x, AbstractSighting y) {
        return x.getActualDateTime().compareTo(y.getActualDateTime());
    }
}
