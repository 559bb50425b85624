/*
 * Reads garages from the easy_garage table and uses the zipzone table to widen a zip search to a
 * whole zone. Every query builds a new JdbcTemplate from the stored DataSource. Rows become full
 * DbGarageDto objects through GarageRowMapper, except in getMakes, which uses MakeRowMapper to
 * fill only the make. The lookups by make exclude rows whose convention type code equals
 * NO_CONVENTION, while the unfiltered list and the IBAN and VAT lookups do not. Nothing else is
 * shared between calls, so they can be made in any order.
 */
package com.fenridex.easy.integration.dbgarage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

/**
 * DbGarage class.
 */
public class DbGarage
{
    private static final String TABLE_GARAGE = "easy_garage";

    /**
     * Both literals carry their own single quotes because they are appended straight into the SQL
     * text rather than bound as parameters.
     */
    private static final String NO_CONVENTION = "'0'";
    private static final String ALL_MAKE = "'TOUTES MARQUES'";

    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_BANK_ACCOUNT_NUMBER = "bankAccountNumber";
    private static final String COLUMN_IBAN = "iban";
    private static final String COLUMN_BIC = "bic";
    private static final String COLUMN_BRANCH = "branch";
    private static final String COLUMN_INFORMEX = "informex";
    private static final String COLUMN_MAKE = "make";
    private static final String COLUMN_CITY = "city";
    private static final String COLUMN_CIRCUITCODE = "circuitCode";
    private static final String COLUMN_CONVENTION_TYPE = "conventionTypeCode";
    private static final String COLUMN_EMAIL = "email";
    private static final String COLUMN_FAX = "faxnumber";
    private static final String COLUMN_PHONE = "phoneNumber";
    /**
     * The DTO's street comes from the address column and its fax from faxnumber; these constants
     * must stay in step with the schema, not with the DTO field names.
     */
    private static final String COLUMN_STREET = "address";
    private static final String COLUMN_VAT_NUMBER = "vatNumber";
    private static final String COLUMN_ZIP = "zip";
    
    private static final String TABLE_ZIPZONE = "zipzone";
    private static final String COLUMN_CODE = "code";
    private static final String COLUMN_ZONE = "zone";

    private DataSource dataSource;

    /**
     * Reads every column named above into one DbGarageDto, so the result set must contain all of
     * them; this fits the SELECT * queries but not the single-column query in getMakes.
     */
    private static class GarageRowMapper implements ParameterizedRowMapper<DbGarageDto>
    {
        /**
         * Maps a JDBC result set data to a full dto.
         */
        public DbGarageDto mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            // Fill the dto and return it
            DbGarageDto dbGarageDto = new DbGarageDto();

            dbGarageDto.setMake(rs.getString(COLUMN_MAKE));
            dbGarageDto.setConventionCode(rs.getString(COLUMN_CONVENTION_TYPE));
            dbGarageDto.setCircuitCode(rs.getString(COLUMN_CIRCUITCODE));
            dbGarageDto.setCity(rs.getString(COLUMN_CITY));
            dbGarageDto.setEmail(rs.getString(COLUMN_EMAIL));

            dbGarageDto.setFax(rs.getString(COLUMN_FAX));
            dbGarageDto.setBankAccountNumber(rs.getString(COLUMN_BANK_ACCOUNT_NUMBER));
            dbGarageDto.setIban(rs.getString(COLUMN_IBAN));
            dbGarageDto.setBic(rs.getString(COLUMN_BIC));
            dbGarageDto.setName(rs.getString(COLUMN_NAME));
            dbGarageDto.setBranch(rs.getString(COLUMN_BRANCH));

            dbGarageDto.setInformex(rs.getString(COLUMN_INFORMEX));
            dbGarageDto.setPhone(rs.getString(COLUMN_PHONE));
            dbGarageDto.setStreet(rs.getString(COLUMN_STREET));
            // conventionTypeCode feeds both conventionCode above and type here, so after mapping
            // the two DTO fields hold the same value.
            dbGarageDto.setType(rs.getString(COLUMN_CONVENTION_TYPE));
            dbGarageDto.setVat(rs.getString(COLUMN_VAT_NUMBER));
            dbGarageDto.setZipCode(rs.getString(COLUMN_ZIP));

            return dbGarageDto;
        }
    }

    /**
     * Only the make column is read, so every other DTO field stays null; this matches the
     * single-column SELECT in getMakes.
     */
    private static class MakeRowMapper implements ParameterizedRowMapper<DbGarageDto>
    {
        /**
         * Maps a JDBC result set data to a make only dto.
         */
        public DbGarageDto mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            // Fill the dto with the make and return it
            DbGarageDto dbGarageDto = new DbGarageDto();

            dbGarageDto.setMake(rs.getString(COLUMN_MAKE));

            return dbGarageDto;
        }
    }

    /**
     * Constructor.
     * 
     * @param dataSource
     *            a <CODE>DataSource</CODE> object.
     */
    public DbGarage(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * get all DbGarage's from DB.
     * 
     * @return a <CODE>List</CODE>.
     */
    public List getGarages()
    {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        RowMapper rowMapper = new GarageRowMapper();

        // Returns every garage, including those with the NO_CONVENTION code, sorted by make; the
        // raw list holds DbGarageDto objects.
        String query = new StringBuilder("SELECT * FROM ").append(TABLE_GARAGE).append(" ORDER BY make").toString();

        return jdbcTemplate.query(query, rowMapper);
    }

    /**
     * Get garages for a given make.
     * 
     * @param make
     *            make of vehicle
     * @return a <CODE>List</CODE>.
     */
    public List<DbGarageDto> getGarages(String make)
    {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        RowMapper rowMapper = new GarageRowMapper();

        Object[] params = { make };
        // DISTINCT applies to whole rows, so garages that differ in any column stay separate. For
        // make "X", the filter is make = 'X' AND conventionTypeCode <> '0', ordered by zip. Under
        // SQL comparison rules, a row with a null conventionTypeCode fails <> and is left out as
        // well.
        String query = new StringBuilder("SELECT DISTINCT * FROM ").append(TABLE_GARAGE).append(" WHERE (").append(COLUMN_MAKE).append(" = ? AND ").append(COLUMN_CONVENTION_TYPE).append(" <> ").append(NO_CONVENTION)
                .append(") ORDER BY ").append(COLUMN_ZIP).toString();

        return jdbcTemplate.query(query, params, rowMapper);
    }

    /**
     * get all makes from DB.
     * 
     * @return a <CODE>List</CODE>.
     */
    public List<DbGarageDto> getMakes()
    {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        RowMapper rowMapper = new MakeRowMapper();

        // Yields one DTO per distinct make in sorted order, with only the make set.
        String query = new StringBuilder("SELECT DISTINCT ").append(COLUMN_MAKE).append(" FROM ").append(TABLE_GARAGE).append(" ORDER BY make").toString();

        return jdbcTemplate.query(query, rowMapper);
    }

    /**
     * Get all garage given the make with the zone zipcode logic.
     * 
     * @param make
     *            make of vehicle.
     * @param zip
     *            zip code.
     * @return a <CODE>List</CODE>.
     */
    public List getGaragesWithScorpioLogic(String make, String zip)
    {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        RowMapper rowMapper = new GarageRowMapper();

        // The zip value is bound twice: once compared directly with the garage zip, and once as
        // the zone looked up in zipzone. For zip "1000", a garage matches if its zip is 1000, or
        // if zipzone has a row whose code equals the garage zip and whose zone is 1000.
        Object[] params = { make, zip, zip };
        // The second query has no make placeholder because its make is the fixed ALL_MAKE literal,
        // so only the two zip values are bound.
        Object[] params2 = { zip, zip };

        // Construct the query for the given make
        String sqlQuery = new StringBuilder("SELECT DISTINCT * FROM ").append(TABLE_GARAGE).append(" WHERE (").append(COLUMN_MAKE).append(" = ? AND ").append(COLUMN_CONVENTION_TYPE).append(" <> ").append(NO_CONVENTION)
                .append(") AND (").append(COLUMN_ZIP).append(" = ? ").append(" OR ").append(COLUMN_ZIP).append(" IN (SELECT ").append(COLUMN_CODE).append(" FROM ").append(TABLE_ZIPZONE).append(" WHERE ")
                .append(COLUMN_ZONE).append(" = ?))").append(" ORDER BY ").append(COLUMN_MAKE).append(", ").append(COLUMN_ZIP).toString();

		// Construct the query for all makes
		String sqlQuery2 = new StringBuilder().append(
				"SELECT DISTINCT * FROM ").append(TABLE_GARAGE).append(" WHERE (")
				.append(COLUMN_MAKE).append(" = ").append(ALL_MAKE).append(
						" AND ").append(COLUMN_CONVENTION_TYPE).append(" <> ")
				.append(NO_CONVENTION).append(") AND (").append(COLUMN_ZIP)
				.append(" = ? ").append(" OR ").append(COLUMN_ZIP).append(
						" IN (SELECT ").append(COLUMN_CODE).append(" FROM ")
				.append(TABLE_ZIPZONE).append(" WHERE ").append(COLUMN_ZONE)
				.append(" = ?))").append(" ORDER BY ").append(COLUMN_MAKE)
				.append(", ").append(COLUMN_ZIP).toString();

		// The make-specific garages come first and the ALL_MAKE garages after them; each part is
		// ordered by make then zip, and the combined list is not re-sorted.
		List makeGarage = jdbcTemplate.query(sqlQuery, params, rowMapper);
		List allGarage = jdbcTemplate.query(sqlQuery2, params2, rowMapper);

		// DISTINCT works only within each query, so if make itself equals the ALL_MAKE value, both
		// queries return the same rows and they appear twice.
		makeGarage.addAll(allGarage);

		return makeGarage;
    }

	/**
     * Get garage given IBAN
     * 
     * @param iban
     *            IBAN
     * @return a <CODE>List</CODE>.
     */
    public List<DbGarageDto> getGarageByIBAN(String iban)
    {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        RowMapper rowMapper = new GarageRowMapper();

        Object[] params = { iban };
        // Exact match on iban with no convention filter; the result is an empty list when nothing
        // matches, or several garages if they share the IBAN.
        String query = new StringBuilder("SELECT DISTINCT * FROM ").append(TABLE_GARAGE)
                .append(" WHERE iban = ?").toString();

        return jdbcTemplate.query(query, params, rowMapper);
    }

    /**
     * Get garage given vat number
     * 
     * @param vatNumber
     *            VAT number
     * @return a <CODE>List</CODE>.
     */
    public List<DbGarageDto> getGarageByVAT(String vatNumber)
    {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        RowMapper rowMapper = new GarageRowMapper();

        Object[] params = { vatNumber };
        // Follows the same pattern as the IBAN lookup, matching the vatNumber column exactly.
        String query = new StringBuilder("SELECT DISTINCT * FROM ").append(TABLE_GARAGE)
                .append(" WHERE vatNumber = ?").toString();

        return jdbcTemplate.query(query, params, rowMapper);
    }
}
