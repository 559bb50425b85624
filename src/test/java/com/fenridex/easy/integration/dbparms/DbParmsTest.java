/*
 * Checks that DbParms picks the row of a named parameter whose start and end dates enclose a given
 * timestamp. Rows are written with raw SQL through the JdbcTemplate returned by TestDb.clean.
 * Dates are given as strings, with null for an open bound.
 */
package com.fenridex.easy.integration.dbparms;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenridex.TestDb;

public class DbParmsTest {
    private JdbcTemplate sql;
    private DbParms parms;

    @Before
    public void setUp() {
        sql = TestDb.clean("parms");
        parms = new DbParms(TestDb.dataSource());
    }

    private void insert(final String name, final String start, final String end, final String value) {
        sql.update("INSERT INTO parms (name, startdate, enddate, value) VALUES (?, ?, ?, ?)", name, start, end, value);
    }

    @Test
    public void readsTheParameterValidAtADate() {
        insert("vat", "2020-01-01 00:00:00", "2020-12-31 00:00:00", "21");
        insert("vat", "2021-01-01 00:00:00", "2021-12-31 00:00:00", "6");

        assertEquals(2, parms.readAllParms().size());
        // The timestamp falls only in the second period, so value 6 is expected, with that row's
        // start date coming back as epoch milliseconds.
        final DbParmsDto read = parms.readParmsForDate("vat", Timestamp.valueOf("2021-06-01 00:00:00"));
        assertEquals("6", read.getValue());
        assertEquals(Timestamp.valueOf("2021-01-01 00:00:00").getTime(), read.getStartDate());
    }

    @Test
    public void aNullStartOrEndDateIsOpenEnded() {
        insert("fee", null, "2020-12-31 00:00:00", "old");
        insert("fee", "2021-01-01 00:00:00", null, "new");

        // A null start date is expected to match any earlier timestamp, and a null end date any
        // later one.
        assertEquals("old", parms.readParmsForDate("fee", Timestamp.valueOf("1990-01-01 00:00:00")).getValue());
        assertEquals("new", parms.readParmsForDate("fee", Timestamp.valueOf("2050-01-01 00:00:00")).getValue());
    }
}
