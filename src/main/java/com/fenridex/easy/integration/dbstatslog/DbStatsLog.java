/*
 * Records statistics events in the stats_log table. Each row has a creation time and a status,
 * plus the domain, operation and business references it concerns. Reads go through
 * StatsLogRowMapper into DbStatsLogDto, while insert and update write every text column from a
 * DTO. Each call builds its own JdbcTemplate over the shared DataSource, and update and delete
 * find rows by the numeric id column.
 */
package com.fenridex.easy.integration.dbstatslog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DbStatsLog {
	
	private static final String TABLE_STATSLOG = "stats_log";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_CREATION = "creation";
	private static final String COLUMN_DOMAIN = "domain";
	private static final String COLUMN_OPERATION = "operation";
	private static final String COLUMN_TRANSACTION = "transaction";
	private static final String COLUMN_STATUS = "status";
	private static final String COLUMN_OFFICE = "office";
	private static final String COLUMN_CUSTOMER = "customer";
	private static final String COLUMN_MAIN_AGENT = "mainAgent";
	private static final String COLUMN_AGENT = "agent";
	private static final String COLUMN_LOB = "lob";
	private static final String COLUMN_PRODUCT = "product";
	private static final String COLUMN_POLICY = "policy";
	private static final String COLUMN_ENDORSEMENT = "endorsement";
	private static final String COLUMN_RECEIPT = "receipt";
	private static final String COLUMN_CLAIM = "claim";
	private static final String COLUMN_RESULT = "result";

	private DataSource dataSource;

	/**
	 * Reads every column by name into a DbStatsLogDto and turns creation into epoch milliseconds.
	 * A row whose creation is NULL makes getTimestamp return null, and the getTime call then
	 * throws NullPointerException.
	 */
	private static class StatsLogRowMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			DbStatsLogDto statsLog = new DbStatsLogDto();

			statsLog.setId(rs.getLong(COLUMN_ID));
			statsLog.setCreation(rs.getTimestamp(COLUMN_CREATION).getTime());
			statsLog.setDomain(rs.getString(COLUMN_DOMAIN));
			statsLog.setOperation(rs.getString(COLUMN_OPERATION));
			statsLog.setTransaction(rs.getString(COLUMN_TRANSACTION));
			statsLog.setStatus(rs.getString(COLUMN_STATUS));
			statsLog.setOffice(rs.getString(COLUMN_OFFICE));
			statsLog.setCustomer(rs.getString(COLUMN_CUSTOMER));
			statsLog.setMainAgent(rs.getString(COLUMN_MAIN_AGENT));
			statsLog.setAgent(rs.getString(COLUMN_AGENT));
			statsLog.setLob(rs.getString(COLUMN_LOB));
			statsLog.setProduct(rs.getString(COLUMN_PRODUCT));
			statsLog.setPolicy(rs.getString(COLUMN_POLICY));
			statsLog.setEndorsement(rs.getString(COLUMN_ENDORSEMENT));
			statsLog.setReceipt(rs.getString(COLUMN_RECEIPT));
			statsLog.setClaim(rs.getString(COLUMN_CLAIM));
			statsLog.setResult(rs.getString(COLUMN_RESULT));

			return statsLog;
		}
	}

	public DbStatsLog(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Returns all rows with no filter or ORDER BY, so the list comes in whatever order the
	 * database gives.
	 */
	public List<DbStatsLogDto> getStatsLogs() {
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
		final RowMapper rowMapper = new StatsLogRowMapper();
		final String query = "SELECT * FROM " + TABLE_STATSLOG;
		return jdbcTemplate.query(query, rowMapper);
	}

	public void insertStatsLog(DbStatsLogDto statsLog) {
		// creation is stamped here with the current time, so any creation value set on the DTO is
		// ignored.
		long creation = System.currentTimeMillis();
		String domain = statsLog.getDomain();
		String operation = statsLog.getOperation();
		String transaction = statsLog.getTransaction();
		String status = statsLog.getStatus();
		String office = statsLog.getOffice();
		String customer = statsLog.getCustomer();
		String mainAgent = statsLog.getMainAgent();
		String agent = statsLog.getAgent();
		String lob = statsLog.getLob();
		String product = statsLog.getProduct();
		String policy = statsLog.getPolicy();
		String endorsement = statsLog.getEndorsement();
		String receipt = statsLog.getReceipt();
		String claim = statsLog.getClaim();
		String result = statsLog.getResult();
		JdbcTemplate sql = new JdbcTemplate(dataSource);

		// The sixteen values match the insert statement's column list one for one, so adding a
		// column means editing both at the same position.
		final Object[] params = new Object[] { new Timestamp(creation), domain, operation, transaction, status, office, customer, mainAgent, agent,
				lob, product, policy, endorsement, receipt, claim, result };

		// id is not in the column list, so insert never writes the DTO's id.
		sql.update("insert into stats_log (creation, domain, operation, transaction, status, office, customer, mainAgent, agent, lob, product, "
				+ "policy, endorsement, receipt, claim, result) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", params);
	}

	public void updateStatsLog(DbStatsLogDto statsLog) {
		long id = statsLog.getId();
		// Update also restamps creation with the current time, so after an update the column holds
		// the moment of the update, not of the first insert.
		long creation = System.currentTimeMillis();
		String domain = statsLog.getDomain();
		String operation = statsLog.getOperation();
		String transaction = statsLog.getTransaction();
		String status = statsLog.getStatus();
		String office = statsLog.getOffice();
		String customer = statsLog.getCustomer();
		String mainAgent = statsLog.getMainAgent();
		String agent = statsLog.getAgent();
		String lob = statsLog.getLob();
		String product = statsLog.getProduct();
		String policy = statsLog.getPolicy();
		String endorsement = statsLog.getEndorsement();
		String receipt = statsLog.getReceipt();
		String claim = statsLog.getClaim();
		String result = statsLog.getResult();
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		
		// id goes last because it fills the WHERE placeholder that follows the sixteen SET values.
		final Object[] params = new Object[] { new Timestamp(creation), domain, operation, transaction, status, office, customer, mainAgent, agent,
				lob, product, policy, endorsement, receipt, claim, result, new Long(id) };

		// An id that matches no row changes nothing and raises no error, because the row count
		// that update returns is discarded.
		sql.update("update stats_log set creation = ?, domain = ?, operation = ?, transaction = ?, status = ?, office = ?, customer = ?, "
				+ "mainAgent = ?, agent = ?, lob = ?, product = ?, policy = ?, endorsement = ?, receipt = ?, claim = ?, result = ? WHERE id = ?", params);
	}

	/**
	 * Deleting an unknown id removes nothing and passes without error, because the returned count
	 * is not checked.
	 */
	public void deleteStatsLog(long id) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		final Object[] params = new Object[] { new Long(id) };

		sql.update("delete from stats_log where id = ?", params);

	}

}
