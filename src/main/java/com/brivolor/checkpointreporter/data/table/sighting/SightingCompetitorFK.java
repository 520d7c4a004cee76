/*
 * Maps a sighting's competitor field to a row in the competitors table. SightingsTable.initTable
 * registers it both downstream on the competitors table and upstream on the sightings manager.
 */
package com.brivolor.checkpointreporter.data.table.sighting;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.ForeignKeyMapping;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.competitor.CompetitorsTable;

class SightingCompetitorFK extends ForeignKeyMapping<AbstractCompetitor, AbstractSighting> {
    public SightingCompetitorFK(CompetitorsTable competitorsTable, SightingsTable sightingsTable) {
        super(competitorsTable, sightingsTable, "competitor", false, false);
    }

    /**
     * This is null when the sighting gives only a competitor number or no competitor.
     */
    @Override
    protected RecordID getFieldValue(AbstractSighting entity) {
        return entity.getCompetitorId();
    }
}
