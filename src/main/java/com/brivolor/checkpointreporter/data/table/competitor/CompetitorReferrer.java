/*
 * Implemented by types that can give the competitor they refer to.
 */
package com.brivolor.checkpointreporter.data.table.competitor;

public interface CompetitorReferrer {
    AbstractCompetitor getCompetitor();
}
