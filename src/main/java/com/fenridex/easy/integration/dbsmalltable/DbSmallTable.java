/*
 * Manages the smalltables table of code and description rows keyed by map_id, with a fresh
 * JdbcTemplate per call. Reads map rows into DbSmallTableDto through SmallTableRowMapper and
 * return raw Lists. deleteAll and insert let a caller clear the table and refill it.
 */
package com.fenridex.easy.integration.dbsmalltable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DbSmallTable {
	
	private static final String TABLE_SMALLTABLE = "smalltables";
	private static final String COLUMN_ID = "map_id";
	private static final String COLUMN_CODE = "code";
	private static final String COLUMN_TABLE_DESC = "table_desc";

	private DataSource dataSource;

	/**
	 * Holds no state, so a new instance per query is enough; rs.getInt yields 0 for a NULL map_id.
	 */
	private static class SmallTableRowMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			DbSmallTableDto smallTable = new DbSmallTableDto();

			smallTable.setId(rs.getInt(COLUMN_ID));
			smallTable.setCode(rs.getString(COLUMN_CODE));
			smallTable.setTableDesc(rs.getString(COLUMN_TABLE_DESC));

			return smallTable;
		}
	}

	public DbSmallTable(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public List getSmallTables() {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		// Lists the three columns by name, matching the names the mapper reads.
		String query = "SELECT map_id, code, table_desc FROM " + TABLE_SMALLTABLE;

		return sql.query(query, new SmallTableRowMapper());
	}

	public List getTable(String tableName) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		final String query = "SELECT map_id, code, table_desc FROM " + TABLE_SMALLTABLE;

		return sql.query(query, new SmallTableRowMapper());
	}

	public void deleteAll() {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		final String query = "DELETE FROM " + TABLE_SMALLTABLE;

		sql.update(query);
	}

	public void insert(DbSmallTableDto smallTable) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		// The id comes from the DTO, not from the database, so the caller chooses each map_id.
		int mapId = smallTable.getId();
		String code = smallTable.getCode();
		String tableDesc = smallTable.getTableDesc();

		// The values follow the order of the column list in the statement below, one per
		// placeholder.
		final Object[] params = new Object[] { new Integer(mapId), code, tableDesc };
		String query = "INSERT INTO " + TABLE_SMALLTABLE + " (" + COLUMN_ID + ", " + COLUMN_CODE + ", "
				+ COLUMN_TABLE_DESC + ") VALUES (?, ?, ?)";

		sql.update(query, params);
	}
}
