/*
 * Reads and inserts localized message rows in the messages table, using one JdbcTemplate made in
 * the constructor and shared by every call. Both queries name the six columns explicitly, and
 * MessageRowMapper turns each row into a DbMessageDto, putting the code column into the DTO's key.
 * getMessages loads a whole base name at once, while getMessage looks up a single text by code,
 * language and country.
 */
package com.fenridex.easy.integration.dblabels;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class DbMessage {
    private static final String TABLE_MESSAGE = "messages";

    private static final String COLUMN_BASENAME = "basename";
    
    private static final String COLUMN_LANGUAGE = "language";
    
    private static final String COLUMN_COUNTRY = "country";

    private static final String COLUMN_VARIANT = "variant";

    private static final String COLUMN_CODE = "code";

    private static final String COLUMN_MESSAGE = "message";

    /**
     * Built once and reused; a JdbcTemplate holds no per-call state, so sharing it between calls
     * is fine.
     */
    private JdbcTemplate sql;

    /**
     * The mapper is stateless, so making a new instance for each query costs nothing beyond the
     * allocation.
     */
    private static class MessageRowMapper implements ParameterizedRowMapper<DbMessageDto> {
        @Override
        public DbMessageDto mapRow(final ResultSet rs, int rowNum) throws SQLException {
            final DbMessageDto dbMessageDto = new DbMessageDto();
            dbMessageDto.setBasename(rs.getString(COLUMN_BASENAME));
            dbMessageDto.setLanguage(rs.getString(COLUMN_LANGUAGE));
            dbMessageDto.setCountry(rs.getString(COLUMN_COUNTRY));
            dbMessageDto.setVariant(rs.getString(COLUMN_VARIANT));
            // The table calls this column code, while the DTO calls it key; insert maps it back
            // the same way.
            dbMessageDto.setKey(rs.getString(COLUMN_CODE));
            dbMessageDto.setMessage(rs.getString(COLUMN_MESSAGE));
            
            return dbMessageDto;
        }
    }

    public DbMessage(final DataSource dataSource) {
        this.sql = new JdbcTemplate(dataSource);
    }

    /**
     * Returns every language, country and variant stored for the base name, and an empty list when
     * there are none.
     */
    public List<DbMessageDto> getMessages (final String basename) {
        // create query
        final String query = "SELECT " + COLUMN_BASENAME + ", " + COLUMN_LANGUAGE + ", " + COLUMN_COUNTRY + ", " + COLUMN_VARIANT + ", " + COLUMN_CODE + ", " + COLUMN_MESSAGE + 
            " FROM " + TABLE_MESSAGE + 
            " WHERE " + COLUMN_BASENAME + " = ?";

        final Object param[] = new Object[] {basename};
        
        return sql.query(query, param, new MessageRowMapper());
    }

    /**
     * Base name and variant are not in the filter, so two rows sharing code, language and country
     * in different base names make queryForObject throw; no match throws
     * EmptyResultDataAccessException, and a null argument never matches because "= NULL" is never
     * true.
     */
    public DbMessageDto getMessage (final String code, final String language, final String country) {
        // create query
        final String query = "SELECT " + COLUMN_BASENAME + ", " + COLUMN_LANGUAGE + ", " + COLUMN_COUNTRY + ", " + COLUMN_VARIANT + ", " + COLUMN_CODE + ", " + COLUMN_MESSAGE + 
            " FROM " + TABLE_MESSAGE + 
            " WHERE " + COLUMN_CODE + " = ? AND " + COLUMN_LANGUAGE + " = ? AND " + COLUMN_COUNTRY + " = ?";
        
        final Object param[] = new Object[] {code, language, country};
        
        return sql.queryForObject(query, param, new MessageRowMapper());
    }

    public void insert(final DbMessageDto dto) {
        // prepare query        
        final String query = 
            "INSERT INTO " + TABLE_MESSAGE + 
            " (" + COLUMN_BASENAME + ", " + COLUMN_LANGUAGE + ", " + COLUMN_COUNTRY +
            ", " + COLUMN_VARIANT + ", " + COLUMN_CODE + ", " + COLUMN_MESSAGE +
            ") VALUES (?, ?, ?, ?, ?, ?)";
        
        // The values follow the column order of the INSERT, with the DTO key going into the code
        // column.
        final Object[] params = {dto.getBasename(), dto.getLanguage(), dto.getCountry(), 
        		dto.getVariant(), dto.getKey(), dto.getMessage()};
        
        // insert message
        sql.update(query, params);
    }

}
