/*
 * Checks that TimeHelper.isDST tells apart the two instants of a local time that happens twice
 * when clocks go back, in a European zone and an American zone.
 */
package com.brivolor.checkpointreporter.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class TimeHelperTest {

    @Test
    void isDstAnswersForTheInstantInTheHourRepeatedWhenClocksGoBack() {
        for (var zone : new String[]{"Europe/London", "America/New_York"}) {
            // Each zone gets half past one on its own clock-change day, which falls inside the
            // repeated hour.
            var date = zone.startsWith("Europe") ? "2026-10-25T01:30" : "2026-11-01T01:30";
            var local = ZonedDateTime.of(LocalDateTime.parse(date), ZoneId.of(zone));
            assertTrue(TimeHelper.isDST(TimeHelper.getDateTime(local, true)), zone);
            assertFalse(TimeHelper.isDST(TimeHelper.getDateTime(local, false)), zone);
        }
    }
}
