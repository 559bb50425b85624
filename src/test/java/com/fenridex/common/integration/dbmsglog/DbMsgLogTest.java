/*
 * Runs DbMsgLog against the real msglog_easy table, built with the name "easy" and emptied before
 * every test, so counts and searches see only that test's rows. Each test writes rows through send
 * and then checks one behaviour: pairing a reply with its request by corrid, filtered searches and
 * distinct lists, rejection of bad search arguments, per-day counts, deleting by time, and backup
 * files.
 */
package com.fenridex.common.integration.dbmsglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.fenridex.TestDb;

public class DbMsgLogTest {
    private DbMsgLog log;

    @Before
    public void setUp() {
        TestDb.clean("msglog_easy");
        log = new DbMsgLog(TestDb.dataSource(), "easy");
    }

    /**
     * Derives sessionid and sendSummary from the arguments, as in "session-ann" and "summary c1",
     * so searches can filter on them. The returned int is the id that later assertions compare
     * with getId.
     */
    private int send(final String corrid, final String userid, final String name, final long time, final String msg) {
        final DbMsgLogDto dto = new DbMsgLogDto();
        dto.setCorrid(corrid);
        dto.setUserid(userid);
        dto.setSessionid("session-" + userid);
        dto.setName(name);
        dto.setSendTimestamp(time);
        dto.setSendSummary("summary " + corrid);
        dto.setSendMsg(msg);
        return log.insertSend(dto);
    }

    private static Calendar noon(final int year, final int month, final int day) {
        final Calendar noon = Calendar.getInstance();
        // clear() zeroes every field first, including seconds and milliseconds, so the result is
        // exactly 12:00:00.000 local time. The month is zero-based, hence Calendar.MARCH rather
        // than 3.
        noon.clear();
        noon.set(year, month, day, 12, 0);
        return noon;
    }

    @Test
    public void logsASentMessageAndItsReply() {
        final int id = send("c1", "ann", "quote", 1000, "<ask/>");
        // The reply carries only corrid and the receive fields. The asserts show the update finds
        // the existing row by corrid and keeps its send message.
        final DbMsgLogDto reply = new DbMsgLogDto();
        reply.setCorrid("c1");
        reply.setReceiveTimestamp(2000);
        reply.setReceiveSummary("ok");
        reply.setReceiveMsg("<answer/>");
        log.updateSendWithReceive(reply);

        final DbMsgLogDto read = log.get(id);
        assertEquals("<ask/>", read.getSendMsg());
        assertEquals("<answer/>", read.getReceiveMsg());
        assertEquals(2000, read.getReceiveTimestamp());
        final DbMsgLogDto byCorrid = log.getCorrid("c1");
        assertEquals(id, byCorrid.getId());
        assertEquals("<ask/>", byCorrid.getSendMsg());
        assertEquals("<answer/>", byCorrid.getReceiveMsg());
    }

    @Test
    public void searchesTheLog() {
        final int first = send("c1", "ann", "quote", 1000, "<policy nr='1'/>");
        final int second = send("c2", "bob", "claim", 2000, "<claim/>");
        send("c3", "ann", "claim", 3000, "<policy nr='3'/>");

        // The bounds >= 1000 and < 3000 keep c1 and c2, and user ann with session-ann drops c2.
        // "%policy%" matches c1, while c3 is already out because 3000 is not < 3000. A null name
        // adds no filter.
        List<DbMsgLogDto> found = log.getSummaries(1000, ">=", 3000, "<", "desc", "ann", "session-ann", null, "%policy%", 10);
        assertEquals(1, found.size());
        assertEquals(first, found.get(0).getId());
        assertEquals("summary c1", found.get(0).getSendSummary());

        // With the second operator null and -1 as its value, c2 at 2000 is still found, so no
        // upper bound applies. Name claim keeps c2 and c3, and asc with limit 1 returns c2.
        found = log.getSummaries(0, ">", -1, null, "asc", null, null, "claim", null, 1);
        assertEquals(1, found.size());
        assertEquals(second, found.get(0).getId());

        assertEquals(Arrays.asList("claim", "quote"), log.getTransactionNames());
        assertEquals(Arrays.asList("ann", "bob"), log.getUserids());
    }

    @Test
    public void refusesAnUnknownOperatorOrSortDirection() {
        try {
            // The sort direction is null here, so the exception comes from the operator "like".
            log.getSummaries(0, "like", -1, null, null, null, null, null, null, 0);
            fail("operator accepted");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            log.getSummaries(0, ">", -1, null, "up", null, null, null, null, 0);
            fail("sort direction accepted");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void counts() {
        // Noon leaves twelve hours to either midnight, so noon plus one hour stays on the same day
        // and noon plus 86400000 ms lands on the next. That gives two rows for the day and one for
        // the day after.
        final Calendar day = noon(2026, Calendar.MARCH, 10);
        final long noon = day.getTimeInMillis();
        send("c1", "ann", "quote", noon, "a");
        send("c2", "ann", "quote", noon + 3600000L, "b");
        send("c3", "ann", "quote", noon + 86400000L, "c");

        assertEquals(3, log.countTransactions());
        assertEquals(2, log.countDayTransactions(day.getTime()));
        assertEquals(Arrays.asList("2026-03-10\t2", "2026-03-11\t1"), log.countAllTransactionsByDay());
    }

    @Test
    public void deletesOldRowsAndOptimizes() {
        send("c1", "ann", "quote", 1000, "a");
        send("c2", "ann", "quote", 2000, "b");
        send("c3", "ann", "quote", 3000, "c");

        // The rows at 1000 and 2000 are both removed, so the bound 2000 is inclusive; only the row
        // at 3000 remains.
        assertEquals(2, log.deleteBefore(2000));
        log.optimizeTable();
        assertEquals(1, log.countTransactions());
    }

    @Test
    public void backsUpToAFileOnTheDatabaseHost() throws Exception {
        final Calendar day = noon(2026, Calendar.MARCH, 10);
        send("c1", "ann", "quote", day.getTimeInMillis(), "<today/>");
        send("c2", "ann", "quote", day.getTimeInMillis() + 86400000L, "<tomorrow/>");
        // The nanoTime suffixes keep each run's paths distinct, and the finally block deletes both
        // files even when an assert fails. The files are read from this machine's /tmp.
        final File daily = new File("/tmp/msglog-daily-" + System.nanoTime());
        final File full = new File("/tmp/msglog-full-" + System.nanoTime());
        try {
            log.dailyBackup(daily.getPath(), day.getTime());
            log.fullBackup(full.getPath());

            final List<String> dailyLines = Files.readAllLines(daily.toPath());
            assertEquals(1, dailyLines.size());
            assertTrue(dailyLines.get(0).contains("<today/>"));
            final String fullText = new String(Files.readAllBytes(full.toPath()), "UTF-8");
            assertTrue(fullText.contains("<today/>") && fullText.contains("<tomorrow/>"));
        } finally {
            daily.delete();
            full.delete();
        }
    }
}
