/*
 * Subset filter over sightings that hides each one whose sent flag differs from a wanted value.
 * That value can be changed after construction.
 */
package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.ui.models.EntitySubsetFilter;

/**
 * Filter out sightings whose sent state differs from the one wanted
 */
class SentSightingFilter implements EntitySubsetFilter<AbstractSighting> {

    private boolean sent;

    public SentSightingFilter(boolean sent) {
        this.sent = sent;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public boolean isFiltered(AbstractSighting entity) {
        // True means the sighting is filtered out: with sent set to true, unsent sightings are
        // hidden.
        return entity.isSent() != sent;
    }
}
