/*
 * Reads and writes two tables through Spring JdbcTemplate: mappings, whose rows carry an id, a
 * pvname and an easyname, and mappingtexts, whose rows link to a mapping by map_id and give a
 * pvcode a pvtextnl and a pvtextfr. Text reads, inserts and deletes are keyed by the mapping id,
 * which getMappingIdFromName resolves from a name; deleteWithPvName chains the two itself. Each
 * method builds a fresh JdbcTemplate over the shared DataSource, and every single-value read goes
 * through one extractor that yields null unless exactly one row comes back.
 */
package com.fenridex.easy.integration.dbtranslator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

public class DbTranslator {
	
	private static final Logger LOGGER = Logger.getLogger(DbTranslator.class);
	
	public static final String TABLE_MAPPINGS = "mappings";
	public static final String TABLE_MAPPINGTEXTS = "mappingtexts";
	
	public static final String VALUE_DEFAULT_YES = "Y";
	public static final String VALUE_DEFAULT_NO = "N";

	public static final String COLUMN_EASYNAME = "easyname";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_MAPPINGID = "map_id";
	private static final String COLUMN_PVCODE = "pvcode";
	public static final String COLUMN_PVNAME = "pvname";
	public static final String COLUMN_PVTEXTFR = "pvtextfr";
	public static final String COLUMN_PVTEXTNL = "pvtextnl"; 
	public static final String COLUMN_DEFAULT = "deflt";

	/**
	 * Holds a pvCode with its pvTextNl and pvTextFr, like DbTranslatorDto; as a non-static inner
	 * class, each instance needs an enclosing DbTranslator.
	 */
	public class Table {
		private String pvCode;
		private String pvTextNl;
		private String pvTextFr;

		public String getPvCode() {
			return pvCode;
		}
		public String getPvTextFr() {
			return pvTextFr;
		}
		public String getPvTextNl() {
			return pvTextNl;
		}
		public void setPvCode(String value) {
			this.pvCode = value;
		}
		public void setPvTextFr(String value) {
			this.pvTextFr = value;
		}
		public void setPvTextNl(String value) {
			this.pvTextNl = value;
		}
	}

	/**
	 * Gives column 1 of the only row; zero rows, a second row or a SQL NULL value all give null,
	 * so callers cannot tell these apart. Being stateless, one static instance serves every query.
	 */
	private static final ResultSetExtractor SINGLE_COLUMN_VALUE_RS_EXTRACTOR = 
		new ResultSetExtractor() {
			public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
				if(resultSet.next()) {
					Object value = resultSet.getObject(1);

					//Wait a 2nd, make sure there's only 1 value returned in this resultSet... if not -> null !!
					if(!resultSet.next())
						return value;
				}

				return null;
			}
		};

	private DataSource dataSource;

	public DbTranslator(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void deleteMappingTexts() {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		String query = "DELETE FROM mappingtexts";
		sql.update(query);
	}

	/**
	 * Deletes all mapping texts of the mapping whose pvname is equal to {@code pvName}.
	 *
	 * @param pvName
	 *            the name of a pvname
	 */
	public void deleteWithPvName(String pvName) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		// An unknown pvName gives -1 here, so the delete then only matches rows whose map_id is
		// -1.
		int id = this.getMappingIdFromName(pvName, COLUMN_PVNAME);
		String query = "DELETE FROM mappingtexts" + " WHERE "
				+ COLUMN_MAPPINGID + " = " + id;
		sql.update(query);
	}

	/**
	 * Returns the id of the mapping whose nameColumn equals name, or -1 when no row or several
	 * rows match; name is bound as a parameter, while nameColumn is spliced into the SQL as it is.
	 */
	public int getMappingIdFromName(String name, String nameColumn) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		Object[] params = new Object[] {name};

		String query = "SELECT " + COLUMN_ID + " FROM " + TABLE_MAPPINGS + " WHERE " + nameColumn + " = ?";
		Integer result = (Integer) sql.query(query, params, SINGLE_COLUMN_VALUE_RS_EXTRACTOR);

		if (result == null) return -1;

		return result;
	}

	/**
	 * The nameColumn value of the mapping with this id, or null when the row is missing, not
	 * unique or holds NULL.
	 */
	public String getMappingNameFromId(int mappingId, String nameColumn) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		Object[] params = new Object[] {new Integer(mappingId)};

		String query = "SELECT " + nameColumn + " FROM " + TABLE_MAPPINGS + " WHERE " + COLUMN_ID + " = ?";

		return (String) sql.query(query, params, SINGLE_COLUMN_VALUE_RS_EXTRACTOR);
	}

	/**
	 * The pvtextColumn text for one pvcode of one mapping, null when that pair has no row, several
	 * rows or a NULL text.
	 */
	public String getPvtext(int mappingId, String pvcode, String pvtextColumn) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		Object[] params = new Object[] {new Integer(mappingId), pvcode};
		String query = "SELECT " + pvtextColumn + " FROM " + TABLE_MAPPINGTEXTS + " WHERE " + COLUMN_MAPPINGID + " = ? " +
				" and " + COLUMN_PVCODE + " = ? ";

		return (String) sql.query(query, params, SINGLE_COLUMN_VALUE_RS_EXTRACTOR);
	}

	/**
	 * The id is left to the database; read it back with getMappingIdFromName.
	 */
	public void insertMapping(String pvname, String easyname) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		Object[] params = new Object[] {pvname, easyname};
		String query = "INSERT INTO " + TABLE_MAPPINGS + " (" + COLUMN_PVNAME + ", " + COLUMN_EASYNAME + ") values (?, ?)";
		sql.update(query, params);
	}

	public void insertMappingText(int mappingId, String pvcode, String pvtextnl, String pvtextfr) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		Object[] params = new Object[] {new Integer(mappingId), pvcode, pvtextnl, pvtextfr};
		String query = "INSERT INTO " + TABLE_MAPPINGTEXTS + " (" + COLUMN_MAPPINGID + ", " + COLUMN_PVCODE + 
		", " + COLUMN_PVTEXTNL + ", " + COLUMN_PVTEXTFR + ") values (?, ?, ?, ?)";
		// Logs the statement and its four bound values at debug level before running it.
		LOGGER.debug(query + " <- (" + params[0] + ", " + params[1] + ", " + params[2] + ", " + params[3] + ")");
		sql.update(query, params);
	}

	/**
	 * An unknown id gives an empty array; the order is whatever the database returns, as the query
	 * has no ORDER BY.
	 */
	public String[] getPvcodes(int mappingId) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		Object[] params = new Object[] { new Integer(mappingId) };
		String query = "SELECT " + COLUMN_PVCODE + " FROM " + TABLE_MAPPINGTEXTS + " WHERE " + COLUMN_MAPPINGID + " = ? ";
		List list = sql.queryForList(query, params, String.class);
		return (String[])list.toArray(new String[list.size()]);
	}

	public List<DbTranslatorDto> getFullTable(int id) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);

		Object[] params = new Object[] {new Integer(id)};

		String query = "SELECT " + COLUMN_PVCODE + ", " + COLUMN_PVTEXTFR + ", " + COLUMN_PVTEXTNL + " FROM " + TABLE_MAPPINGTEXTS + " where " + COLUMN_MAPPINGID + " = ?";

		// Each row is a Map keyed by column name, read below under the upper-case names, e.g.
		// PVCODE.
		List list = sql.queryForList(query, params);

		Iterator iterator = list.iterator();
		List<DbTranslatorDto> fullTable = new ArrayList<DbTranslatorDto>();

		while( iterator.hasNext() ) {
			String pvCode = "";
			String pvTextFr = "";
			String pvTextNl = "";

			Map map = (Map)iterator.next();

			// pvCode must not be null, since equals is called on it; rows with an empty code are
			// dropped from the result.
			pvCode = (String)map.get(COLUMN_PVCODE.toUpperCase());

			if(pvCode.equals("")) continue;

			pvTextFr = (String)map.get(COLUMN_PVTEXTFR.toUpperCase());
			pvTextNl = (String)map.get(COLUMN_PVTEXTNL.toUpperCase());

			DbTranslatorDto tr = new DbTranslatorDto();
			tr.setPvCode(pvCode);
			tr.setPvTextFr(pvTextFr);
			tr.setPvTextNl(pvTextNl);

			fullTable.add(tr);
		}
		return fullTable;
	}

	/**
	 * Same result as getMappingNameFromId(id, COLUMN_PVNAME), but the int is concatenated into the
	 * SQL rather than bound.
	 */
	public String getPvName(int id) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		String query = "SELECT " + COLUMN_PVNAME + " FROM " + TABLE_MAPPINGS + " WHERE " + COLUMN_ID + " = " + id;

		return (String)sql.query(query, SINGLE_COLUMN_VALUE_RS_EXTRACTOR);
	}
}
