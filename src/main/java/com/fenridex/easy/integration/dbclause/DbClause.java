package com.fenridex.easy.integration.dbclause;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Class to access the database table <code>clauses</code>.
 */
public class DbClause
{
    private static final String TABLE_CLAUSES = "clauses";

    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_NUMBER = "number";
    private static final String COLUMN_LANGUAGE = "language";
    private static final String COLUMN_TEXT = "text";

    private SimpleJdbcTemplate jdbcTemplate;
    private ClauseRowMapper rowMapper;
    private DataSourceTransactionManager txManager;
    private DefaultTransactionDefinition txDef;

    private static class ClauseRowMapper implements ParameterizedRowMapper<DbClauseDto>
    {
        public DbClauseDto mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            DbClauseDto dto = new DbClauseDto();
            dto.setId(rs.getLong(COLUMN_ID));
            dto.setDescription(rs.getString(COLUMN_DESCRIPTION));
            dto.setName(rs.getString(COLUMN_NAME));
            dto.setNumber(rs.getString(COLUMN_NUMBER));
            dto.setLanguage(rs.getString(COLUMN_LANGUAGE));
            dto.setText(rs.getString(COLUMN_TEXT));
            return dto;
        }
    }

    /**
     * Create a new <code>DbClause</code> client linked to the specified <code>DataSource</code>.
     * 
     * @param dataSource
     *            a DataSource .
     */
    public DbClause(DataSource dataSource)
    {
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
        this.rowMapper = new ClauseRowMapper();
        this.txManager = new DataSourceTransactionManager(dataSource);
        // Default definition: propagation REQUIRED and the default isolation, so a call made while
        // a transaction is already active joins it instead of starting a new one.
        this.txDef = new DefaultTransactionDefinition();
    }

    /**
     * Return the name of the database table containing the clauses.
     * 
     * @return the name of the database table containing the clauses.
     */
    public String getTableName()
    {
        return TABLE_CLAUSES;
    }

    /**
     * Start a new transaction.
     * 
     * @return the status representing the new transaction.
     */
    public TransactionStatus startTransaction()
    {
        // The returned status must be passed back to commitTransaction on the same thread; no
        // rollback method exists here, so a failed unit of work relies on commit honouring a
        // rollback-only mark.
        return txManager.getTransaction(txDef);
    }

    /**
     * Commit the give transaction, accordingly to its state. If the transaction has been marked as rollback-only programmatically, perform a rollback.
     * 
     * @param txStatus
     *            object representing the transaction to commit.
     */
    public void commitTransaction(TransactionStatus txStatus)
    {
        txManager.commit(txStatus);
    }

    /**
     * Delete all rows from the database.
     */
    public void deleteAll()
    {
        String query = new StringBuilder("DELETE FROM ").append(getTableName()).toString();
        jdbcTemplate.update(query);
    }

    /**
     * Delete all rows for a given language from the database.
     */
    public void deleteAll(String language)
    {
        // Only rows whose language equals the argument are removed; with a null argument "= ?"
        // matches no row, so nothing is deleted.
        String query = new StringBuilder("DELETE FROM ").append(getTableName()).append(" WHERE (").append(COLUMN_LANGUAGE).append(" = ?)").toString();
        Object[] params = { language };
        jdbcTemplate.update(query, params);
    }

    /**
     * Insert a new row into the database.
     * 
     * @param dto
     *            the object to insert.
     */
    public void insert(DbClauseDto dto)
    {
        // id is left out so the database supplies it; the order of params must follow the column
        // list name, number, description, language, text.
        String query = new StringBuilder("INSERT INTO ").append(getTableName()).append(" (").append(COLUMN_NAME).append(", ").append(COLUMN_NUMBER).append(", ")
                .append(COLUMN_DESCRIPTION).append(", ").append(COLUMN_LANGUAGE).append(", ").append(COLUMN_TEXT).append(") VALUES (?, ?, ?, ?, ?)").toString();
        Object[] params = { dto.getName(), dto.getNumber(), dto.getDescription(), dto.getLanguage(), dto.getText() };
        jdbcTemplate.update(query, params);

    }

    /**
     * Insert a list of rows into the database.
     * 
     * @param dtos
     *            the objects to insert.
     */
    public void batchInsert(List<DbClauseDto> dtos)
    {
        // TODO utiliser la méthode insert() ?
        String query = "INSERT INTO clauses (name, number, description, language, text) VALUES (?, ?, ?, ?, ?)";

        List<Object[]> batchParams = new ArrayList<Object[]>();
        Object[] params;
        for (DbClauseDto dto : dtos)
        {
            params = new Object[] { dto.getName(), dto.getNumber(), dto.getDescription(), dto.getLanguage(), dto.getText() };
            batchParams.add(params);
        }
        // An empty list still reaches batchUpdate, which then sends no rows.
        jdbcTemplate.batchUpdate(query, batchParams);
    }

    /**
     * Select all rows for a given language from the database.
     * 
     * @return the list of clauses.
     */
    public List<DbClauseDto> selectAll(String language)
    {
        // Returns an empty list when the language has no rows.
        String query = "SELECT * FROM clauses WHERE (language = ?)";
        Object[] params = { language };

        return jdbcTemplate.query(query, rowMapper, params);
    }

    /**
     * Select the single row in the table fulfilling the given criteria.
     * 
     * @param name
     *            the name to match (e.g. <code>41</code>).
     * @param language
     *            the language to match (e.g. <code>en</code>).
     * @return the object found in the database.
     */
    public DbClauseDto select(String name, String language)
    {
        // Construct the Query
        String query = "SELECT * FROM clauses WHERE (name = ?) AND (language = ?)";
        Object[] params = { name, language };
        // queryForObject needs exactly one row: none throws EmptyResultDataAccessException and
        // more than one throws IncorrectResultSizeDataAccessException.
        return jdbcTemplate.queryForObject(query, rowMapper, params);
    }
}
