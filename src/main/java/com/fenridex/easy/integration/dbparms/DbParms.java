/*
 * Reads named parameter rows from the parms table, each with an optional start and end date. One
 * static row mapper turns rows into DbParmsDto objects and serves both the full listing and the
 * date lookup.
 */
package com.fenridex.easy.integration.dbparms;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DbParms {

	private static final String TABLE_PARMS = "parms";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_STARTDATE = "startdate";
	private static final String COLUMN_ENDDATE = "enddate";
	private static final String COLUMN_VALUE = "value";

	private static RowMapper rowMapper = new RowMapper() {
		@Override
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			DbParmsDto dto = new DbParmsDto();
			dto.setId(rs.getLong(COLUMN_ID));
			dto.setName(rs.getString(COLUMN_NAME));
			// A NULL start or end date becomes 0 rather than a millisecond time, so callers see 0
			// for an open bound.
			dto.setStartDate(rs.getTimestamp(COLUMN_STARTDATE) == null ? 0
					: rs.getTimestamp(COLUMN_STARTDATE).getTime());
			dto.setEndDate(rs.getTimestamp(COLUMN_ENDDATE) == null ? 0
					: rs.getTimestamp(COLUMN_ENDDATE).getTime());
			dto.setValue(rs.getString(COLUMN_VALUE));
			return dto;
		}
	};

	private DataSource dataSource;

	public DbParms(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public List<DbParmsDto> readAllParms() {
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		final String query = "SELECT * FROM " + TABLE_PARMS;
		return jdbcTemplate.query(query, rowMapper);
	}

	public DbParmsDto readParmsForDate(String name, Date date) {
		// A NULL bound counts as open, so a row with both dates NULL matches any date. Otherwise a
		// row with start S and end E matches a date d when S <= d <= E, both ends included.
		final String query = "SELECT * FROM " + TABLE_PARMS + " WHERE (" + COLUMN_NAME + " = ?) AND (" + COLUMN_STARTDATE
				+ " IS NULL OR " + COLUMN_STARTDATE + " <= ?) AND (" + COLUMN_ENDDATE + " IS NULL OR "
				+ COLUMN_ENDDATE + " >= ?) ORDER BY " + COLUMN_STARTDATE;

		final Object[] args = new Object[] { name, date, date };

		JdbcTemplate sql = new JdbcTemplate(dataSource);
		// queryForObject needs exactly one matching row and raises a Spring exception on zero or
		// several. Rows for one name must therefore not overlap at the date asked for.
		return (DbParmsDto) sql.queryForObject(query, args, rowMapper);
	}

}
