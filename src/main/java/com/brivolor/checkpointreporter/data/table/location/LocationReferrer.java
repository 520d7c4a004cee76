/*
 * Implemented by records that point at one location, exposing that location directly.
 */
package com.brivolor.checkpointreporter.data.table.location;

public interface LocationReferrer {
    AbstractLocation getLocation();
}
