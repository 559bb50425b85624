package com.fenridex;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The database that db/setup.sh makes, with the same settings as the example.
 */
public final class TestDb {
    /**
     * Same defaults as Example, so tests and the example use one database unless the db properties
     * are set.
     */
    private static final DataSource DATA_SOURCE = new DriverManagerDataSource(
            System.getProperty("db.url", "jdbc:mariadb://localhost:3306/easy"),
            System.getProperty("db.user", "easy"), System.getProperty("db.password", "easy"));

    private TestDb() {
    }

    public static DataSource dataSource() {
        return DATA_SOURCE;
    }

    /**
     * Empties the given tables and returns a JdbcTemplate on the test database.
     */
    public static JdbcTemplate clean(final String... tables) {
        // Called with no table names, it only returns a new template.
        final JdbcTemplate sql = new JdbcTemplate(DATA_SOURCE);
        for (final String table : tables) {
            // The name is pasted into the SQL, so pass only literal table names; tables are
            // emptied in the order given.
            sql.update("DELETE FROM " + table);
        }
        return sql;
    }
}
