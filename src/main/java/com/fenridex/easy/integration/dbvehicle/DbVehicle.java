/*
 * Answers vehicle lookups against the febiac table with SimpleJdbcTemplate: distinct makes, models
 * of a make and types of a make and model, then full rows found by make and model, by pva or by
 * uniqueid. Each query is built as a string with ? placeholders while a parallel args list
 * collects the values in the same order. buildQueryWithCarTypes appends an optional cartype group
 * and adds its values to that list, so it runs after every other condition is bound and before
 * ORDER BY. Full rows become DbVehicleDto through VehicleRowMapper, which reads every column as a
 * String.
 */
package com.fenridex.easy.integration.dbvehicle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class DbVehicle {

	// --------------------------- CONSTANTS --------------------------- 

	private static final String TABLE_VEHICLE = "febiac";

	private static final String COLUMN_CABRIO = "cabrio";
	private static final String COLUMN_CARTYPE = "cartype";
	private static final String COLUMN_ENGINECAPACITY = "enginecapacity";
	private static final String COLUMN_FOURWD = "fourwd";
	private static final String COLUMN_FUELTYPE = "fueltype";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_MAKE= "make";
	private static final String COLUMN_MAXALLOWEDMASS = "maxallowedmass";
	private static final String COLUMN_MODEL = "model";
	private static final String COLUMN_NUMBERSEATS = "numberseats";
	private static final String COLUMN_POWER = "power";
	private static final String COLUMN_PRICEEVAT = "priceevat";
	private static final String COLUMN_PVA = "pva";
	private static final String COLUMN_SPORTSCAR = "sportscar";
	private static final String COLUMN_TMC = "tmc";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_UNIQUEID = "uniqueid";

	/**
	 * Fragments that buildQueryWithCarTypes uses to open the cartype group with WHERE or AND and
	 * to close it with a bracket.
	 */
	private static final String SQL_WHERE_START = " WHERE ( ";
	private static final String SQL_AND_START = " AND ( ";
	private static final String SQL_OR = " OR ";
	private static final String SQL_AND_END = " ) ";

	// --------------------------- MEMBER VARIABLES --------------------------- 

	private SimpleJdbcTemplate jdbcTemplate;

	// --------------------------- INNER CLASSES --------------------------- 

	private static class VehicleRowMapper implements ParameterizedRowMapper<DbVehicleDto> {
		/**
		 * Reads each column by name as a String, whatever its SQL type; priceevat is stored
		 * through setPriceVat, and the id column is not read.
		 */
		public DbVehicleDto mapRow(ResultSet rs, int rowNum) throws SQLException {
			DbVehicleDto dbVehicleDto = new DbVehicleDto();
			dbVehicleDto.setCabrio(rs.getString(COLUMN_CABRIO));
			dbVehicleDto.setCarType(rs.getString(COLUMN_CARTYPE));
			dbVehicleDto.setEngineCapacity(rs.getString(COLUMN_ENGINECAPACITY));
			dbVehicleDto.setFourWd(rs.getString(COLUMN_FOURWD));
			dbVehicleDto.setFuelType(rs.getString(COLUMN_FUELTYPE));
			dbVehicleDto.setMake(rs.getString(COLUMN_MAKE));
			dbVehicleDto.setMaxAllowedMass(rs.getString(COLUMN_MAXALLOWEDMASS));
			dbVehicleDto.setModel(rs.getString(COLUMN_MODEL));
			dbVehicleDto.setNumberSeats(rs.getString(COLUMN_NUMBERSEATS));
			dbVehicleDto.setPower(rs.getString(COLUMN_POWER));
			dbVehicleDto.setPriceVat(rs.getString(COLUMN_PRICEEVAT));
			dbVehicleDto.setPva(rs.getString(COLUMN_PVA));
			dbVehicleDto.setSportsCar(rs.getString(COLUMN_SPORTSCAR));
			dbVehicleDto.setTmc(rs.getString(COLUMN_TMC));
			dbVehicleDto.setType(rs.getString(COLUMN_TYPE));
			dbVehicleDto.setUniqueId(rs.getString(COLUMN_UNIQUEID));
			return dbVehicleDto;
		}
	}

	// --------------------------- CONSTRUCTORS --------------------------- 

	public DbVehicle(DataSource dataSource) {
		// One template is built here and reused by every query of this instance.
		this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	// --------------------------- METHODS --------------------------- 

	/**
	 * Returns a list of String arrays. Each String array contains:
	 * [0] = make
	 * [1] = model
	 *
	 * @param carTypes specify which carTypes should be returned. If null, all carTypes will be returned.
	 */
	public List<String[]> getMakeModels(String[] carTypes) {
		// firstCondition is true because the base query has no WHERE yet; with carTypes {"A","B"}
		// the SQL becomes SELECT DISTINCT make,model FROM febiac WHERE ( cartype = ? OR cartype =
		// ? ) ORDER BY make,model with args [A, B].
		List<String> args = new ArrayList<String>();

		String query = "SELECT DISTINCT " + COLUMN_MAKE + "," + COLUMN_MODEL + " FROM " + TABLE_VEHICLE;
		if(carTypes != null) query += buildQueryWithCarTypes(carTypes, args, true);
		query += " ORDER BY " + COLUMN_MAKE + "," + COLUMN_MODEL;

		ParameterizedRowMapper<String[]> rowMapper = new ParameterizedRowMapper<String[]>() {
			public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new String[] {rs.getString(COLUMN_MAKE), rs.getString(COLUMN_MODEL)};
			}
		};

		return jdbcTemplate.query(query, rowMapper, args.toArray(new Object[args.size()]));
	}

	public List<String> getMakes(String[] carTypes) {
		List<String> args = new ArrayList<String>();
		String query = "SELECT DISTINCT " + COLUMN_MAKE + " FROM " + TABLE_VEHICLE;
		// A null carTypes skips the filter, which is what the no-argument overload relies on.
		if(carTypes != null) query += buildQueryWithCarTypes(carTypes, args, true);
		query += " ORDER BY " + COLUMN_MAKE;

		ParameterizedRowMapper<String> rowMapper = new ParameterizedRowMapper<String>() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(COLUMN_MAKE);
			}
		};

		return jdbcTemplate.query(query, rowMapper, args.toArray(new Object[args.size()]));
	}
	
	public List<String> getMakes() {
		return getMakes(null);
	}

	public List<String> getModels(String make, String[] carTypes) {
		List<String> args = new ArrayList<String>();
		String query = "SELECT DISTINCT " + COLUMN_MODEL + " FROM " + TABLE_VEHICLE + " WHERE " + COLUMN_MAKE + " = ?";
		// make goes in first so it lines up with the first placeholder, ahead of any cartype
		// values.
		args.add(make);

		// false because the query already has a WHERE, so the cartype group is joined with AND.
		if(carTypes != null) query += buildQueryWithCarTypes(carTypes, args, false);
		query += " ORDER BY " + COLUMN_MODEL;

		ParameterizedRowMapper<String> rowMapper = new ParameterizedRowMapper<String>() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(COLUMN_MODEL);
			}
		};

		return jdbcTemplate.query(query, rowMapper, args.toArray(new Object[args.size()]));
	}
	
	public List<String> getModels(String make) {
		return getModels(make, null);
	}

	public List<String> getTypes(String make, String model, String[] carTypes) {
		List<String> args = new ArrayList<String>();
		String query = "SELECT DISTINCT " + COLUMN_TYPE + " FROM " + TABLE_VEHICLE + " WHERE " + COLUMN_MAKE + " = ? AND "
				+ COLUMN_MODEL + " = ?";
		args.add(make);
		args.add(model);

		if(carTypes != null) query += buildQueryWithCarTypes(carTypes, args, false);
		query += " ORDER BY " + COLUMN_TYPE;

		ParameterizedRowMapper<String> rowMapper = new ParameterizedRowMapper<String>() {
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(COLUMN_TYPE);
			}
		};

		return jdbcTemplate.query(query, rowMapper, args.toArray(new Object[args.size()]));
	}
	
	public List<String> getTypes(String make, String model) {
		return getTypes(make, model, null);
	}

	public List<DbVehicleDto> lookupVehicles(String make, String model, String type,
			String power, String fuelType) {
		// Runs the full lookup with no cartype filter.
		return lookupVehicles(make, model, type, power, fuelType, null);
	}

	// TODO Should the power always be the exact power or should the power by blindly added after this query?
	public List<DbVehicleDto> lookupVehicles(String make, String model, String type,
								String power, String fuelType, String[] carTypes) {

		List<String> args = new ArrayList<String>();
		args.add(make);

		// make is always bound; a null make compares as make = NULL, which matches no row.
		StringBuilder query = new StringBuilder("SELECT * FROM " + TABLE_VEHICLE + " WHERE " + COLUMN_MAKE + " = ? ");

		if(model != null) {
			// A model containing % is used as a LIKE pattern, e.g. Gol% matches every model
			// starting with Gol; any other model must match exactly.
			if(model.contains("%")) {
				query.append(" AND " + COLUMN_MODEL + " like ?");
			} else {
				query.append(" AND " + COLUMN_MODEL + " = ?");
			}
			args.add(model);
		}

		// A null type or fuelType is left out, but an empty string is still compared; only power
		// also skips an empty string.
		if(type != null) {
			query.append(" AND " + COLUMN_TYPE + " = ?");
			args.add(type);
		}

		if(power != null && !"".equals(power)) {
			query.append(" AND " + COLUMN_POWER + " = ? ");
			args.add(power);
		}

		if(fuelType != null) {
			query.append(" AND " + COLUMN_FUELTYPE + " = ? ");
			args.add(fuelType);
		}

		if(carTypes != null) query.append(buildQueryWithCarTypes(carTypes, args, false));

		query.append(" ORDER BY " + COLUMN_MAKE + ", " + COLUMN_MODEL + ", " + COLUMN_TYPE);

		// Each row becomes a DbVehicleDto through a new VehicleRowMapper.
		return jdbcTemplate.query(query.toString(), new VehicleRowMapper(), args.toArray(new Object[args.size()]));
	}

	public List<DbVehicleDto> lookupVehiclesByPvaNumber(String pva, String[] carTypes) {
		List<String> args = new ArrayList<String>();
		args.add(pva);

		// Same shape as lookupVehicles, but filtered on pva alone.
		StringBuilder query = new StringBuilder("SELECT * FROM " + TABLE_VEHICLE + " WHERE " + COLUMN_PVA + " = ?");

		if(carTypes != null) query.append(buildQueryWithCarTypes(carTypes, args, false));

		query.append(" ORDER BY " + COLUMN_MAKE + ", " + COLUMN_MODEL + ", " + COLUMN_TYPE);

		return jdbcTemplate.query(query.toString(), new VehicleRowMapper(), args.toArray(new Object[args.size()]));
	}

	public List<DbVehicleDto> lookupVehicleByUniqueId(String uniqueId) {
		List<String> args = new ArrayList<String>();
		// Pad the maximum length of our uniqueId to 7 so it looks like our data we retrieved from Febiac.
		String paddedUniqueId = String.format("%07d", Integer.parseInt(uniqueId));
		// The padding needs a uniqueId that parses as an int, otherwise NumberFormatException is
		// thrown; e.g. "123" becomes "0000123", and values over seven digits keep every digit.
		args.add(paddedUniqueId);

		String query = "SELECT * FROM " + TABLE_VEHICLE + " WHERE " + COLUMN_UNIQUEID + " = ?";

		// Returns a list, empty when no row has this uniqueid.
		return jdbcTemplate.query(query, new VehicleRowMapper(), args.toArray(new Object[args.size()]));
	}

	// --------------------------- PRIVATE --------------------------- 

	private String buildQueryWithCarTypes(String[] carTypes, List<String> args, boolean firstCondition) {
		// Builds the cartype group, e.g. carTypes {"A","B"} with firstCondition false gives " AND
		// ( cartype = ? OR cartype = ? ) " and appends A then B to args, keeping placeholders and
		// values in step. An empty array leaves nothing between the brackets.
		String queryPart = "";

		if(firstCondition) {
			queryPart += SQL_WHERE_START;
		} else {
			queryPart += SQL_AND_START;
		}

		for (int i = 0; i < carTypes.length; i++) {
			if(i == 0) {
				queryPart += COLUMN_CARTYPE + " = ?";
			}
			else {
				queryPart += SQL_OR + COLUMN_CARTYPE + " = ?";
			}
			args.add(carTypes[i]);
		}

		// carTypes should always be at the end of the query, so we can close the brackets.
		queryPart += SQL_AND_END;

		return queryPart;
	}
}
