/*
 * Walks one statistics row through DbStatsLog. It inserts the row, reads it back, changes the
 * result, then deletes it by the id the read carries.
 */
package com.fenridex.easy.integration.dbstatslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenridex.TestDb;

public class DbStatsLogTest {

    @Test
    public void insertsUpdatesAndDeletesStatistics() {
        TestDb.clean("stats_log");
        final DbStatsLog stats = new DbStatsLog(TestDb.dataSource());
        final DbStatsLogDto dto = new DbStatsLogDto();
        dto.setDomain("contract");
        dto.setTransaction("quote");
        dto.setPolicy("P-1");
        dto.setResult("pending");
        stats.insertStatsLog(dto);

        final DbStatsLogDto read = stats.getStatsLogs().get(0);
        assertEquals("quote", read.getTransaction());
        assertEquals("P-1", read.getPolicy());
        // Creation was never set, so a positive value shows the insert fills it in.
        assertTrue(read.getCreation() > 0);
        read.setResult("accepted");
        // Only the result was changed on the read copy, and the domain is expected to survive the
        // update.
        stats.updateStatsLog(read);
        assertEquals("accepted", stats.getStatsLogs().get(0).getResult());
        assertEquals("contract", stats.getStatsLogs().get(0).getDomain());

        stats.deleteStatsLog(read.getId());
        assertEquals(0, stats.getStatsLogs().size());
    }
}
