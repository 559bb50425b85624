/*
 * Reads and writes rows of the nace table through Spring's JdbcTemplate. Each row becomes a
 * DbNaceDto through one shared row mapper. Every method builds a fresh JdbcTemplate over the
 * stored DataSource, so no connection state is kept between calls. The SQL and the mapper both
 * take column names from the public constants, so a renamed column changes in one place.
 */
package com.fenridex.easy.integration.dbnace;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DbNace {

	public static final String TABLE_NACE = "nace";
	public static final String COLUMN_NACE_CODE = "naceCode";
	public static final String COLUMN_NACE_DIGIT = "naceDigit";
	public static final String COLUMN_NACE_88_CODE = "nace88Code";
	public static final String COLUMN_LANGUAGE = "language";
	public static final String COLUMN_LABEL = "label";

	/**
	 * Reads the five columns by name, so select * works whatever the table's column order is. The
	 * raw RowMapper returns Object, which is why select casts its result.
	 */
	private RowMapper rowMapper = new RowMapper() {
		@Override
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			DbNaceDto dto = new DbNaceDto();
			dto.setNaceCode(rs.getString(COLUMN_NACE_CODE));
			dto.setNaceDigit(rs.getString(COLUMN_NACE_DIGIT));
			dto.setNace88Code(rs.getString(COLUMN_NACE_88_CODE));
			dto.setLanguage(rs.getString(COLUMN_LANGUAGE));
			dto.setLabel(rs.getString(COLUMN_LABEL));

			return dto;
		}
	};

	private DataSource dataSource;

	public DbNace(DataSource dataSource) throws SQLException {
		this.dataSource = dataSource;
	}

	public void deleteAll() {
		final String query = "DELETE FROM " + TABLE_NACE;

		JdbcTemplate sql = new JdbcTemplate(dataSource);
		sql.update(query);
	}

	public void insert(DbNaceDto dto) {
		final String query = "INSERT INTO " + TABLE_NACE + " (" + COLUMN_NACE_CODE + ", " + COLUMN_NACE_DIGIT + ", "
				+ COLUMN_NACE_88_CODE + ", " + COLUMN_LANGUAGE + ", " + COLUMN_LABEL + ") VALUES (?, ?, ?, ?, ?)";
		final Object[] args = new Object[] { dto.getNaceCode(), dto.getNaceDigit(), dto.getNace88Code(),
				dto.getLanguage(), dto.getLabel() };

		JdbcTemplate sql = new JdbcTemplate(dataSource);
		sql.update(query, args);
	}

	/**
	 * Matches on all four key columns. queryForObject needs exactly one row, so no match or
	 * several matches raise a Spring data access exception instead of returning null.
	 */
	public DbNaceDto select(String naceBel, String naceDigit, String nace88, String language) {
		final String query = "select * from " + TABLE_NACE + " where " + COLUMN_NACE_CODE + " = ? AND "
				+ COLUMN_NACE_DIGIT + " = ? AND " + COLUMN_NACE_88_CODE + " = ? AND " + COLUMN_LANGUAGE + " = ?";
		final Object[] args = new Object[] { naceBel, naceDigit, nace88, language };

		JdbcTemplate sql = new JdbcTemplate(dataSource);
		return (DbNaceDto) sql.queryForObject(query, args, rowMapper);
	}

	/**
	 * Returns every row for one language, sorted by label, or an empty list when none match.
	 */
	public List<DbNaceDto> selectAll(String language) {
		final String query = "select * from " + TABLE_NACE + " WHERE " + COLUMN_LANGUAGE + " = ? ORDER BY "
				+ COLUMN_LABEL;
		final Object[] args = new Object[] { language };

		JdbcTemplate sql = new JdbcTemplate(dataSource);
		return sql.query(query, args, rowMapper);
	}

	public DataSource getDataSource() {
		return this.dataSource;
	}
}
