/*
 * Reads and writes rows of the insurance_companies table through Spring JDBC, building every SQL
 * statement from the column-name constants so that the queries and the shared row mapper use the
 * same names. Each data method makes a new JdbcTemplate over the stored DataSource, or a
 * SimpleJdbcTemplate for the batch insert. Rows are picked by base name and language, plus oca
 * when a single row is meant; reads take the language from a Locale, while deletes take it as a
 * plain string. startTransaction and commitTransaction drive a DataSourceTransactionManager built
 * on the same DataSource, so statements issued between the two calls on the same thread run inside
 * that transaction.
 */
package com.fenridex.easy.integration.dbinsurancecompany;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * DAO class for table insurance_companies.
 * 
 */
public class DbInsuranceCompany {
    /** Table name. */
    private static final String TABLE_INSURANCE_COMPANIES = "insurance_companies";
    
    /** Database columns. */
    private static final String COLUMN_ID = "id";
    /**
     * Base name and language together scope every filtered select and delete, and adding oca
     * narrows them to one company.
     */
    private static final String COLUMN_BASE_NAME = "baseName";
    private static final String COLUMN_LANGUAGE = "language";
    /**
     * The oca column is the third key part, used only by select and delete of a single row.
     */
    private static final String COLUMN_OCA = "oca";
    private static final String COLUMN_LONG_NAME = "longName";
    private static final String COLUMN_SHORT_NAME = "shortName";
    private static final String COLUMN_CONTACT_LANGUAGE = "contactLanguage";
    private static final String COLUMN_TAKEOVER_STATUS = "takeoverStatus";
    /**
     * Read with getTimestamp and written as whatever object getTakeoverDate returns, so the DTO
     * value must be something JDBC can bind to a timestamp column.
     */
    private static final String COLUMN_TAKEOVER_DATE = "takeoverDate";
    private static final String COLUMN_TAKEOVER_OCA = "takeoverOca";
    private static final String COLUMN_RDR_CONVENTION = "rdrConvention";
    
    /** Row mapper for selects. */
    private static RowMapper rowMapper = new RowMapper() {
        // Copies all eleven columns into a fresh DTO; insert and batchInsert never write id, so
        // the id seen here is whatever value the table itself holds for the row.
        @Override
        public Object mapRow (final ResultSet rs, final int rowNum) throws SQLException {
            final DbInsuranceCompanyDto dto = new DbInsuranceCompanyDto();
            
            // getLong returns 0 for an SQL NULL, so a missing id shows up as 0 rather than null.
            dto.setId(rs.getLong(COLUMN_ID));
            dto.setBaseName(rs.getString(COLUMN_BASE_NAME));
            dto.setLanguage(rs.getString(COLUMN_LANGUAGE));
            dto.setOca(rs.getString(COLUMN_OCA));
            dto.setLongName(rs.getString(COLUMN_LONG_NAME));
            dto.setShortName(rs.getString(COLUMN_SHORT_NAME));
            dto.setContactLanguage(rs.getString(COLUMN_CONTACT_LANGUAGE));
            dto.setTakeoverStatus(rs.getString(COLUMN_TAKEOVER_STATUS));
            // getTimestamp returns null for an SQL NULL, so the DTO's takeover date may be null.
            dto.setTakeoverDate(rs.getTimestamp(COLUMN_TAKEOVER_DATE));
            dto.setTakeoverOca(rs.getString(COLUMN_TAKEOVER_OCA));
            dto.setRdrConvention(rs.getString(COLUMN_RDR_CONVENTION));
            
            return dto;
        }
    };
    
    /** Data source. */
    private DataSource dataSource;
    
    /** Transaction manager. */
    private DataSourceTransactionManager txManager;
    /**
     * A default definition means propagation REQUIRED and default isolation: startTransaction
     * joins a transaction already bound to the thread and otherwise opens a new one.
     */
    private DefaultTransactionDefinition txDef;
    
    /**
     * Constructor.
     * 
     * @param dataSource DataSource
     */
    public DbInsuranceCompany(final DataSource dataSource) {
        this.dataSource = dataSource;
        // The manager must wrap the same DataSource that the templates use, or their statements
        // would not see the bound connection and would run outside the transaction.
        this.txManager = new DataSourceTransactionManager(dataSource);
        this.txDef = new DefaultTransactionDefinition();
    }
    
    /**
     * Get the table name.
     * 
     * @return Table name
     */
    public String getTableName() {
        return TABLE_INSURANCE_COMPANIES;
    }
    
    /**
     * Start a transaction.
     * 
     * @return TransactionStatus
     */
    public TransactionStatus startTransaction() {
        // The returned status must be handed back to commitTransaction on the same thread, because
        // the connection is bound to the calling thread until then.
        return this.txManager.getTransaction(this.txDef);
    }
    
    /**
     * Commit a transaction.
     * 
     * @param txStatus TransactionStatus
     */
    public void commitTransaction(final TransactionStatus txStatus) {
        // If the status has been marked rollback-only, Spring rolls back here instead of
        // committing.
        this.txManager.commit(txStatus);
    }

    /**
     * Delete all records.
     */
    public void deleteAll() {
        // prepare query
        final String query = "DELETE FROM " + TABLE_INSURANCE_COMPANIES;
        
        // execute query
        final JdbcTemplate sql = new JdbcTemplate(this.dataSource);
        // Has no WHERE clause, so it removes every row for all base names and languages.
        sql.update(query);
    }
    
    /**
     * Delete all records.
     * 
     * @param baseName String
     * @param language String
     */
    public void deleteAll(final String baseName, final String language) {
        // prepare query
        final String query = "DELETE FROM " + TABLE_INSURANCE_COMPANIES + 
            " WHERE (" + COLUMN_BASE_NAME + " = ?)" + 
            " AND (" + COLUMN_LANGUAGE + " = ?)";
        
        // The order must match the placeholders, base name first, then language.
        final Object[] params = {baseName, language};
        
        // execute query
        final JdbcTemplate sql = new JdbcTemplate(this.dataSource);
        sql.update(query, params);
    }
    
    /**
     * Delete a record.
     * 
     * @param dto DbInsuranceCompanyDto
     */
    public void delete(final DbInsuranceCompanyDto dto) {
        // prepare query
        final String query = "DELETE FROM " + TABLE_INSURANCE_COMPANIES + 
            " WHERE (" + COLUMN_BASE_NAME + " = ?)" + 
            " AND (" + COLUMN_LANGUAGE + " = ?)" + 
            " AND (" + COLUMN_OCA + " = ?)";
        
        // A null getter value binds as NULL, and "= NULL" matches no row in SQL, so nothing is
        // deleted.
        final Object[] params = {dto.getBaseName(), dto.getLanguage(), dto.getOca()};
        
        // execute query
        final JdbcTemplate sql = new JdbcTemplate(this.dataSource);
        sql.update(query, params);
    }

    /**
     * Insert a record.
     * 
     * @param dto DbInsuranceCompanyDto
     */
    public void insert(final DbInsuranceCompanyDto dto) {
        // prepare query
        final String query = "INSERT INTO " + TABLE_INSURANCE_COMPANIES + 
            " (" + COLUMN_BASE_NAME + ", " + COLUMN_LANGUAGE + ", " + COLUMN_OCA + 
            ", " + COLUMN_LONG_NAME + ", " + COLUMN_SHORT_NAME + 
            ", " + COLUMN_CONTACT_LANGUAGE + ", " + COLUMN_TAKEOVER_STATUS + ", " + COLUMN_TAKEOVER_DATE + 
            ", " + COLUMN_TAKEOVER_OCA + ", " + COLUMN_RDR_CONVENTION + 
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        // The values follow the ten columns of the INSERT in the same order; moving one column
        // means moving its value here too.
        final Object[] params = {
                dto.getBaseName(), dto.getLanguage(), dto.getOca(), 
                dto.getLongName(), dto.getShortName(), dto.getContactLanguage(), 
                dto.getTakeoverStatus(), dto.getTakeoverDate(), dto.getTakeoverOca(), dto.getRdrConvention()
        };
        
        // execute query
        final JdbcTemplate sql = new JdbcTemplate(this.dataSource);
        sql.update(query, params);
    }

    /**
     * Insert new records (batch).
     * 
     * @param dtos List<DbInsuranceCompanyDto>
     */
    public void batchInsert(final List<DbInsuranceCompanyDto> dtos) {
        // prepare query
        final String query = "INSERT INTO " + TABLE_INSURANCE_COMPANIES + 
            " (" + COLUMN_BASE_NAME + ", " + COLUMN_LANGUAGE + ", " + COLUMN_OCA + 
            ", " + COLUMN_LONG_NAME + ", " + COLUMN_SHORT_NAME + 
            ", " + COLUMN_CONTACT_LANGUAGE + ", " + COLUMN_TAKEOVER_STATUS + ", " + COLUMN_TAKEOVER_DATE + 
            ", " + COLUMN_TAKEOVER_OCA + ", " + COLUMN_RDR_CONVENTION + 
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        
        final List<Object[]> batch = new ArrayList<Object[]>();
        
        // A null list throws NullPointerException here, before anything is sent.
        for (DbInsuranceCompanyDto dto : dtos) {
            final Object[] params = {
                    dto.getBaseName(), dto.getLanguage(), dto.getOca(), 
                    dto.getLongName(), dto.getShortName(), dto.getContactLanguage(), 
                    dto.getTakeoverStatus(), dto.getTakeoverDate(), dto.getTakeoverOca(), dto.getRdrConvention()
            };
            
            batch.add(params);
        }
        
        // execute query
        final SimpleJdbcTemplate sql = new SimpleJdbcTemplate(this.dataSource);
        // All rows go through one prepared statement as a JDBC batch; the per-row update counts it
        // returns are discarded.
        sql.batchUpdate(query, batch);
    }
    
    /**
     * Select all insurance companies.
     * 
     * @param baseName String
     * @param locale Locale
     */
    public List<DbInsuranceCompanyDto> selectAll(final String baseName, final Locale locale) {
        // prepare query
        final String query = "SELECT * FROM " + TABLE_INSURANCE_COMPANIES + 
            " WHERE (" + COLUMN_BASE_NAME + " = ?)" + 
            " AND (" + COLUMN_LANGUAGE + " = ?)";
            
        // Only the language part of the locale is used, so Locale.FRANCE and Locale.CANADA_FRENCH
        // both match rows with language "fr"; a null locale throws NullPointerException.
        final Object[] params = {baseName, locale.getLanguage()};
        
        // execute query
        final JdbcTemplate sql = new JdbcTemplate(this.dataSource);
        // Returns an empty list when no row matches, not null.
        return sql.query(query, params, rowMapper);
    }
    
    /**
     * Select an insurance company.
     * 
     * @param basename String
     * @param locale Locale
     * @param oca String
     * 
     * @return DbInsuranceCompanyDto
     */
    public DbInsuranceCompanyDto select(final String basename, final Locale locale, final String oca) {
        // prepare query
        final String query = "SELECT * FROM " + TABLE_INSURANCE_COMPANIES + 
            " WHERE (" + COLUMN_BASE_NAME + " = ?)" + 
            " AND (" + COLUMN_LANGUAGE + " = ?)" + 
            " AND (" + COLUMN_OCA + " = ?)";
            
        final Object[] params = {basename, locale.getLanguage(), oca};
        
        // execute query
        final JdbcTemplate sql = new JdbcTemplate(this.dataSource);
        // queryForObject throws EmptyResultDataAccessException when no row matches and
        // IncorrectResultSizeDataAccessException when more than one does, so callers get a single
        // DTO or an exception.
        return (DbInsuranceCompanyDto) sql.queryForObject(query, params, rowMapper);
    }
}
