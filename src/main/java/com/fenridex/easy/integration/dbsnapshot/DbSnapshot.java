/*
 * Stores and reads snapshots that are spread over three tables. Each snapshot has one ovz_master
 * row, and its generated id is shared by any number of ovz_data and ovz_document rows, each
 * numbered by seqnr within that id. Read methods map rows through the three nested row mappers
 * into DTOs and group them in a DbSnapshotDto; some load only the master row, others also its data
 * and documents. insertSnapshot creates the master row first and reuses its key for every child
 * row, while updateSnapshot rewrites the master fields, merges data entries by type and replaces
 * or appends documents. The only instance state is the DataSource, from which each method builds
 * its own JdbcTemplate.
 */
package com.fenridex.easy.integration.dbsnapshot;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class DbSnapshot {
    /**
     * Table and column names used to assemble most statements. getSummaries,
     * getSnapshotByStatusAndAgentId, searchInXmlDataField and the filter calls spell some of the
     * same names out literally, so renaming a column means changing those strings as well as the
     * constant.
     */
    private static final String TABLE_OVZ_MASTER = "ovz_master";
    private static final String TABLE_OVZ_DATA = "ovz_data";
    private static final String TABLE_OVZ_DOCUMENT = "ovz_document";

    /**
     * Master table columns. The database generates the id on insert, and every data and document
     * row of the snapshot carries that value in its own id column.
     */
    private static final String COLUMN_OVZ_MASTER_ID = "id";
    private static final String COLUMN_OVZ_MASTER_CREATION_TIMESTAMP = "creation_timestamp";
    private static final String COLUMN_OVZ_MASTER_UPDATE_TIMESTAMP = "update_timestamp";
    private static final String COLUMN_OVZ_MASTER_USERID = "user_id";
    private static final String COLUMN_OVZ_MASTER_OFFICEID = "office_id";
    private static final String COLUMN_OVZ_MASTER_SECID = "sec_id";
    private static final String COLUMN_OVZ_MASTER_AGENTID = "agent_id";
    private static final String COLUMN_OVZ_MASTER_LINEOFBUSINESS = "line_of_business";
    private static final String COLUMN_OVZ_MASTER_EVENT = "event";
    private static final String COLUMN_OVZ_MASTER_POLICYNUMBER = "policynumber";
    private static final String COLUMN_OVZ_MASTER_REFERENCE = "reference";
    private static final String COLUMN_OVZ_MASTER_STARTDATE = "start_date";
    private static final String COLUMN_OVZ_MASTER_STATUS = "status";
    private static final String COLUMN_OVZ_MASTER_NAME = "name";
    private static final String COLUMN_OVZ_MASTER_FIRSTNAME = "firstname";
    private static final String COLUMN_OVZ_MASTER_OPEN_ALLOWED = "open_allowed";
    private static final String COLUMN_OVZ_MASTER_PRINT_ALLOWED = "print_allowed";
    private static final String COLUMN_OVZ_MASTER_DELETE_ALLOWED = "delete_allowed";
    private static final String COLUMN_OVZ_MASTER_SYSTEMTYPE = "systemtype";
    private static final String COLUMN_OVZ_MASTER_SYSTEMKEY = "systemkey";
    private static final String COLUMN_OVZ_MASTER_PRINT = "print";
    private static final String COLUMN_OVZ_MASTER_LOGICAL_DELETE = "logical_delete";

    /**
     * Data rows are identified by id plus seqnr. type_data is an integer that updateSnapshot uses
     * to decide whether an incoming entry overwrites a stored row or is added as a new one.
     */
    private static final String COLUMN_OVZ_DATA_ID = "id";
    private static final String COLUMN_OVZ_DATA_SEQNR = "seqnr";
    private static final String COLUMN_OVZ_DATA_CREATION_TIMESTAMP = "creation_timestamp";
    private static final String COLUMN_OVZ_DATA_UPDATE_TIMESTAMP = "update_timestamp";
    private static final String COLUMN_OVZ_DATA_DATA = "data";
    private static final String COLUMN_OVZ_DATA_TYPE_DATA = "type_data";

    /**
     * Document rows are also identified by id plus seqnr. type_document is a string that writes
     * default to 000 when it is empty, and print_item_data_id is stored as null when it is empty.
     */
    private static final String COLUMN_OVZ_DOCUMENT_ID = "id";
    private static final String COLUMN_OVZ_DOCUMENT_SEQNR = "seqnr";
    private static final String COLUMN_OVZ_DOCUMENT_CREATION_TIMESTAMP = "creation_timestamp";
    private static final String COLUMN_OVZ_DOCUMENT_UPDATE_TIMESTAMP = "update_timestamp";
    private static final String COLUMN_OVZ_DOCUMENT_DOCUMENT = "document";
    private static final String COLUMN_OVZ_DOCUMENT_TYPE_DOCUMENT = "type_document";
    private static final String COLUMN_OVZ_DOCUMENT_PRINT_ITEM_DATA_ID = "print_item_data_id";

    /**
     * One formatter instance per thread, since SimpleDateFormat is not thread-safe. Only the format
     * method is used, with dd/MM/yyyy for start_date and yyyy-MM-dd for the clean-up SQL date
     * literal.
     */
    private static final ThreadLocal<SimpleDateFormat> SIMPLEDATEFORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd/MM/yyyy"));
    private static final ThreadLocal<SimpleDateFormat> SIMPLEDATEFORMATYEARMONTHDAY = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * Set once by the constructor. Every method builds a new JdbcTemplate from it, so no
     * connection or template is kept between calls.
     */
    private DataSource dataSource;


    /**
     * Turns one master row into an OvzMasterDto. Both timestamp columns must be non-null, because
     * getTime is called on them directly, and they are kept as epoch milliseconds. start_date is
     * read back as the text it was stored as.
     */
    @SuppressWarnings("rawtypes")
    private static class OvzMasterRowMapper implements RowMapper {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            OvzMasterDto ovzMasterDto = new OvzMasterDto();
            ovzMasterDto.setId(rs.getInt(COLUMN_OVZ_MASTER_ID));
            ovzMasterDto.setCreation_timestamp(rs
                    .getTimestamp(COLUMN_OVZ_MASTER_CREATION_TIMESTAMP)
                    .getTime());
            ovzMasterDto.setUpdate_timestamp(rs.getTimestamp(
                    COLUMN_OVZ_MASTER_UPDATE_TIMESTAMP).getTime());
            ovzMasterDto.setUserId(rs.getString(COLUMN_OVZ_MASTER_USERID));
            ovzMasterDto.setOfficeId(rs.getString(COLUMN_OVZ_MASTER_OFFICEID));
            ovzMasterDto.setLineOfBusiness(rs
                    .getString(COLUMN_OVZ_MASTER_LINEOFBUSINESS));
            ovzMasterDto.setEvent(rs.getString(COLUMN_OVZ_MASTER_EVENT));
            ovzMasterDto.setPolicyNumber(rs
                    .getString(COLUMN_OVZ_MASTER_POLICYNUMBER));
            ovzMasterDto.setReference(rs.getString(COLUMN_OVZ_MASTER_REFERENCE));
            ovzMasterDto.setName(rs.getString(COLUMN_OVZ_MASTER_NAME));
            ovzMasterDto.setFirstName(rs.getString(COLUMN_OVZ_MASTER_FIRSTNAME));
            ovzMasterDto.setStartDate(rs.getString(COLUMN_OVZ_MASTER_STARTDATE));
            ovzMasterDto.setStatus(rs.getString(COLUMN_OVZ_MASTER_STATUS));

            // A flag maps to true only for exactly Y; N, null, lower-case y or any other text give
            // false. Calling equals on the literal keeps a null column from throwing.
            ovzMasterDto.setOpenAllowed("Y"
                    .equals(rs.getString(COLUMN_OVZ_MASTER_OPEN_ALLOWED)));
            ovzMasterDto.setPrintAllowed("Y".equals(rs
                    .getString(COLUMN_OVZ_MASTER_PRINT_ALLOWED)));
            ovzMasterDto.setDeleteAllowed("Y".equals(rs
                    .getString(COLUMN_OVZ_MASTER_DELETE_ALLOWED)));
            ovzMasterDto.setSystemtype(rs.getString(COLUMN_OVZ_MASTER_SYSTEMTYPE));
            ovzMasterDto.setSystemkey(rs.getString(COLUMN_OVZ_MASTER_SYSTEMKEY));

            ovzMasterDto.setAgentId(rs.getString(COLUMN_OVZ_MASTER_AGENTID));
            ovzMasterDto.setSecId(rs.getString(COLUMN_OVZ_MASTER_SECID));

            ovzMasterDto.setPrint("Y"
                    .equals(rs.getString(COLUMN_OVZ_MASTER_PRINT)));
            ovzMasterDto.setLogicalDelete("Y".equals(rs.getString(COLUMN_OVZ_MASTER_LOGICAL_DELETE)));

            return ovzMasterDto;
        }
    }

    /**
     * Turns one data row into an OvzDataDto. type_data is read with getInt, so a SQL NULL becomes
     * 0, the same value that the write methods replace with 1.
     */
    @SuppressWarnings("rawtypes")
    private static class OvzDataRowMapper implements RowMapper {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            OvzDataDto ovzDataDto = new OvzDataDto();
            ovzDataDto.setId(rs.getInt(COLUMN_OVZ_DATA_ID));
            ovzDataDto.setSeqnr(rs.getInt(COLUMN_OVZ_DATA_SEQNR));
            ovzDataDto.setCreation_timestamp(rs.getTimestamp(
                    COLUMN_OVZ_DATA_CREATION_TIMESTAMP).getTime());
            ovzDataDto.setUpdate_timestamp(rs.getTimestamp(
                    COLUMN_OVZ_DATA_UPDATE_TIMESTAMP).getTime());
            ovzDataDto.setData(rs.getString(COLUMN_OVZ_DATA_DATA));
            ovzDataDto.setTypeOfData(rs.getInt(COLUMN_OVZ_DATA_TYPE_DATA));
            return ovzDataDto;
        }
    }

    /**
     * Turns one document row into an OvzDocumentDto, with the content as raw bytes and
     * print_item_data_id as a string that may be null.
     */
    @SuppressWarnings("rawtypes")
    private static class OvzDocumentRowMapper implements RowMapper {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            OvzDocumentDto ovzDocumentDto = new OvzDocumentDto();
            ovzDocumentDto.setId(rs.getInt(COLUMN_OVZ_DOCUMENT_ID));
            ovzDocumentDto.setSeqnr(rs.getInt(COLUMN_OVZ_DOCUMENT_SEQNR));
            ovzDocumentDto.setCreation_timestamp(rs
                    .getTimestamp(COLUMN_OVZ_DOCUMENT_CREATION_TIMESTAMP)
                    .getTime());
            ovzDocumentDto.setUpdate_timestamp(rs.getTimestamp(
                    COLUMN_OVZ_DOCUMENT_UPDATE_TIMESTAMP).getTime());
            ovzDocumentDto.setDocument(rs.getBytes(COLUMN_OVZ_DOCUMENT_DOCUMENT));
            ovzDocumentDto.setTypeOfDocument(rs
                    .getString(COLUMN_OVZ_DOCUMENT_TYPE_DOCUMENT));
            ovzDocumentDto.setPrint_item_data_id(rs
                    .getString(COLUMN_OVZ_DOCUMENT_PRINT_ITEM_DATA_ID));
            return ovzDocumentDto;
        }
    }

    public DbSnapshot(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Searches master rows only, so the returned DbSnapshotDtos carry no data or document lists.
     * Each non-empty array becomes one parenthesised OR group, groups are joined with AND, and a
     * null or empty array leaves its column unfiltered. names and firstNames match as substrings,
     * the other criteria exactly. Results are ordered newest update first and capped at 1000 rows
     * by the offset, count form of limit, starting at offset 0.
     */
    @SuppressWarnings("unchecked")
    public List<DbSnapshotDto> getSummaries(String officeId, String[] events, String[] policyNumbers, String[] references,
            String[] statuses, String[] lobs, String[] names, String[] agentIds, String[] secIds, String... firstNames) {

        JdbcTemplate sql = new JdbcTemplate(dataSource);
        List<DbSnapshotDto> listOfDbSnapshotDtos = new ArrayList<DbSnapshotDto>();

      String query = "" +
              "select id, creation_timestamp, update_timestamp, user_id, office_id, " +
              "line_of_business, event, policynumber, reference, name, firstname, " +
              "status, start_date, open_allowed, print_allowed, delete_allowed, " +
              "systemtype, systemkey, agent_id, sec_id, print, logical_delete from ovz_master";

      // Bind values are collected in the order their placeholders are appended, which filter and
      // filterLike rely on. The capacity of 4 is only a starting size.
      List<Object> params = new ArrayList<Object>(4);
     // A null officeId skips the office filter. A given one becomes a one-element group, so it is
     // matched exactly.
     if (officeId != null) {
         query = filter("office_id", query, params, new String[]{officeId});
     }
      query = filter("event", query, params, events);
      query = filter("policynumber", query, params, policyNumbers);
      query = filter("reference", query, params, references);

      query = filter("status", query, params, statuses);
      query = filter("line_of_business", query, params, lobs);
      query = filter("agent_id", query, params, agentIds);
      query = filter("sec_id", query, params, secIds);

      // The LIKE groups come after the exact ones. Each value is wrapped in % on both sides, so
      // the value an matches any name that contains an.
      query = filterLike("name", query, params, names);
      query = filterLike("firstname", query, params, firstNames);
      // Example trace: officeId X, events {E1, E2} and every other criterion null give ... from
      // ovz_master where (office_id = ?) and (event = ? or event = ?) order by update_timestamp
      // desc limit 0, 1000, bound with X, E1, E2.
      query = query + " order by update_timestamp desc limit 0, 1000";

      // The raw RowMapper makes query return an untyped List, hence the unchecked cast. Each
      // master DTO is wrapped in its own DbSnapshotDto.
      for (OvzMasterDto ovzMasterDto : (List<OvzMasterDto>) sql.query(query, params.toArray(),
              new OvzMasterRowMapper())) {
          DbSnapshotDto dbSnapshotDto = new DbSnapshotDto();
          dbSnapshotDto.setOvzMasterDto(ovzMasterDto);
          listOfDbSnapshotDtos.add(dbSnapshotDto);
      }
      return listOfDbSnapshotDtos;
    }

    /**
     * Appends one exact-match group for column. Whether the group opens with where or and depends
     * on whether params is empty, so every earlier group must have added a bind value, which every
     * non-empty call does. A null element is bound as SQL NULL, and col = NULL matches no row.
     */
    private String filter(String column, String query, List<Object> params, String[] values) {
      if (values != null && values.length > 0) {

                  query = query + (params.isEmpty() ? " where (" : " and (");
                  // i is declared outside the loop so that afterwards it indexes the last element.
                  // For a one-element array the loop body is skipped and i stays 0.
                  int i;
                  // The loop adds every value except the last, each followed by "or". The last
                  // value closes the parenthesis. A null or empty array adds nothing, so that
                  // criterion is not filtered. For values {A, B}, this produces
                  // "(col = ? or col = ?)" with params A, B.
                  for ( i=0 ; i<values.length-1; i++ ) {
                      query = query + column + " = ? or ";
                      params.add(values[i]);
                  }
                  query = query + column + " = ?)";
                  params.add(values[i]);
      }
      return query;
    }

    /**
     * Same shape as filter, but each value becomes a LIKE pattern wrapped in %. String
     * concatenation turns a null element into the pattern %null%, and % or _ inside a value still
     * act as wildcards.
     */
    private String filterLike(String column, String query, List<Object> params, String[] values) {
      if (values != null && values.length > 0) {
        query = query + (params.isEmpty() ? " where (" : " and (");
        int i;
        for ( i=0 ; i<values.length-1; i++ ) {
            query = query + column + " like ? or ";
            params.add("%" + values[i] + "%");
        }
        query = query + column + " like ?)";
        params.add("%" + values[i] + "%");
      }
      return query;
    }

    /**
     * Loads one full snapshot by master id and reuses the single id parameter for all three
     * queries. queryForObject throws a Spring data access exception when the master row is missing
     * or appears more than once, so a result always has a master. Data rows come back ordered by
     * type_data, and documents by type_document, which as a string column sorts lexically.
     */
    public DbSnapshotDto getSnapshot(int id) {

        JdbcTemplate sql = new JdbcTemplate(dataSource);
        Object[] params = new Object[] { new Integer(id) };
        DbSnapshotDto dbSnapshotDto = new DbSnapshotDto();
        String query = "select * from " + TABLE_OVZ_MASTER + " where "
                + COLUMN_OVZ_MASTER_ID + " = ?";
        dbSnapshotDto.setOvzMasterDto((OvzMasterDto) sql.queryForObject(
                query, params, new OvzMasterRowMapper()));
        query = "select * from " + TABLE_OVZ_DATA + " where "
                + COLUMN_OVZ_DATA_ID + " = ?" + " order by "
                + COLUMN_OVZ_DATA_TYPE_DATA + " asc";
        dbSnapshotDto.setOvzDataDto(sql.query(query, params,
                new OvzDataRowMapper()));
        query = "select * from " + TABLE_OVZ_DOCUMENT + " where "
                + COLUMN_OVZ_DOCUMENT_ID + " = ?" + " order by "
                + COLUMN_OVZ_DOCUMENT_TYPE_DOCUMENT + " asc";
        dbSnapshotDto.setOvzDocumentDto(sql.query(query, params,
                new OvzDocumentRowMapper()));

        return dbSnapshotDto;
    }

    /**
     * Loads every snapshot whose policy number equals the argument exactly, newest update first,
     * with data and documents ordered by seqnr. It runs one master query plus two child queries
     * per master found, so n snapshots cost 2n + 1 queries. No match gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public List<DbSnapshotDto> getSnapshotsByPolicy(String policyNumber) {

        List<DbSnapshotDto> listOfDbSnapshotDtos = new ArrayList<DbSnapshotDto>();
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        String query = "select * from " + TABLE_OVZ_MASTER
                + " where " + COLUMN_OVZ_MASTER_POLICYNUMBER + " = ?"
                + " order by " + COLUMN_OVZ_MASTER_UPDATE_TIMESTAMP + " desc";
        Object[] params = new Object[] { policyNumber };
        for (OvzMasterDto ovzMasterDto : (List<OvzMasterDto>) sql.query(query, params,
                new OvzMasterRowMapper())) {
            DbSnapshotDto dbSnapshotDto = new DbSnapshotDto();
            dbSnapshotDto.setOvzMasterDto(ovzMasterDto);
            listOfDbSnapshotDtos.add(dbSnapshotDto);
        }
        // Each snapshot's own master id is bound for both of its child queries; params and query
        // are rebuilt on every pass.
        for (DbSnapshotDto dbSnapshotDto : listOfDbSnapshotDtos) {
            params = new Object[] { new Integer(dbSnapshotDto
                    .getOvzMasterDto().getId()) };
            query = "select * from " + TABLE_OVZ_DATA
                    + " where " + COLUMN_OVZ_DATA_ID
                    + " = ?" + " order by " + COLUMN_OVZ_DATA_SEQNR
                    + " asc";
            dbSnapshotDto.setOvzDataDto(sql.query(query, params,
                    new OvzDataRowMapper()));

            query = "select * from " + TABLE_OVZ_DOCUMENT
                    + " where " + COLUMN_OVZ_DOCUMENT_ID
                    + " = ?" + " order by "
                    + COLUMN_OVZ_DOCUMENT_SEQNR + " asc";
            dbSnapshotDto.setOvzDocumentDto(sql.query(query, params,
                    new OvzDocumentRowMapper()));
        }
        return listOfDbSnapshotDtos;
    }

    /**
     * Finds the one snapshot whose system key equals the trimmed key or one of its two padded
     * forms. It returns null when nothing matches, and it throws a plain Exception when more than
     * one row matches, before any child query runs. key must not be null, since trim is called on
     * it.
     */
    public DbSnapshotDto getSnapshotBySystemKey(String key) throws Exception {
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        DbSnapshotDto dbSnapshotDto = new DbSnapshotDto();
        // the key may be stored untrimmed, padded on either side
        Object[] params = new Object[] { key.trim(),
        									key.trim() + "              ",
        									"               "+ key.trim()
        };
        List<?> list = sql.query("select * from " + TABLE_OVZ_MASTER
                + " where (" + COLUMN_OVZ_MASTER_SYSTEMKEY + " = ?"
                + " OR " + COLUMN_OVZ_MASTER_SYSTEMKEY + " = ?"
                + " OR " + COLUMN_OVZ_MASTER_SYSTEMKEY + " = ?) AND "
                + COLUMN_OVZ_MASTER_SYSTEMKEY + " IS NOT NULL", params,
                new OvzMasterRowMapper());

        // A size that is neither 0 nor 1 means more than one match.
        if (list.size() != 1 && list.size() != 0) {
            throw new Exception("Found more than 1 occurence for "
                    + TABLE_OVZ_MASTER + " with SYSTEMKEY " + key);
        }
        // Data and documents are loaded only on a single match, both ordered by seqnr, whereas
        // getSnapshot orders them by type.
        if (list.size() == 1) {
            dbSnapshotDto.setOvzMasterDto((OvzMasterDto) list.get(0));
            params = new Object[] { new Integer(dbSnapshotDto.getOvzMasterDto()
                    .getId()) };
            String query = "select * from " + TABLE_OVZ_DATA
                    + " where " + COLUMN_OVZ_DATA_ID
                    + " = ?" + " order by " + COLUMN_OVZ_DATA_SEQNR
                    + " asc";
            dbSnapshotDto.setOvzDataDto(sql.query(query, params,
                    new OvzDataRowMapper()));
            query = "select * from " + TABLE_OVZ_DOCUMENT
                    + " where " + COLUMN_OVZ_DOCUMENT_ID
                    + " = ?" + " order by "
                    + COLUMN_OVZ_DOCUMENT_SEQNR + " asc";
            dbSnapshotDto.setOvzDocumentDto(sql.query(query, params, new OvzDocumentRowMapper()));
            return dbSnapshotDto;
        } else {
            return null;
        }
    }

    /**
     * Writes a new snapshot: the master row first, then every data entry, then every document, all
     * under the generated master id, which is returned. The master DTO and both lists must be
     * non-null, because the for-each loops dereference them.
     */
    public int insertSnapshot(DbSnapshotDto snapshot) {

        // This instance's monitor serialises inserts made through the same DbSnapshot object, and
        // it is the same monitor the deprecated add methods take. Calls through other instances
        // are not held back by it.
        synchronized (this) {

            int id;
            // Creation and update time start equal, so a new master row and its children carry one
            // timestamp.
            long creation_timestamp = System.currentTimeMillis();
            long update_timestamp = creation_timestamp;
            String officeId = snapshot.getOvzMasterDto().getOfficeId();
            String userId = snapshot.getOvzMasterDto().getUserId();
            String lineOfBusiness = snapshot.getOvzMasterDto()
                    .getLineOfBusiness();
            String event = snapshot.getOvzMasterDto().getEvent();
            String policyNumber = snapshot.getOvzMasterDto().getPolicyNumber();
            String reference = snapshot.getOvzMasterDto().getReference();
            // start_date is not taken from the DTO. It is today's date from the calling thread's
            // dd/MM/yyyy formatter, stored as text, and both update methods reset it the same way.
            String startDate = SIMPLEDATEFORMAT.get().format(new Date());
            String status = snapshot.getOvzMasterDto().getStatus();
            String name = snapshot.getOvzMasterDto().getName();
            String firstName = snapshot.getOvzMasterDto().getFirstName();
            String openAllowed = snapshot.getOvzMasterDto().isOpenAllowed() ? "Y"
                    : "N";
            String printAllowed = snapshot.getOvzMasterDto().isPrintAllowed() ? "Y"
                    : "N";
            String deleteAllowed = snapshot.getOvzMasterDto()
                    .isDeleteAllowed() ? "Y" : "N";
            String print = snapshot.getOvzMasterDto().isPrint() ? "Y" : "N";
            String typeBeheerSys = snapshot.getOvzMasterDto().getSystemtype();
            String systemkey = snapshot.getOvzMasterDto().getSystemkey();

            String agentId = snapshot.getOvzMasterDto().getAgentId();
            String secId = snapshot.getOvzMasterDto().getSecId();
            
        	String logicalDelete = snapshot.getOvzMasterDto().isLogicalDelete() ? "Y"
                    : "N";

            JdbcTemplate sql = new JdbcTemplate(dataSource);
            // Values follow exactly the column order of the insert below: 21 values for 21 columns
            // and 21 placeholders, so a new column must be added to all three at the same
            // position. The array is final because the anonymous statement creator reads it.
            final Object[] paramsMaster = new Object[] {
        		new Timestamp(creation_timestamp),
                new Timestamp(update_timestamp),
                userId,
                officeId,
                lineOfBusiness,
                event,
                policyNumber,
                reference,
                name,
                firstName,
                startDate,
                status,
                openAllowed,
                printAllowed,
                deleteAllowed,
                typeBeheerSys,
                systemkey,
                agentId,
                secId,
                print,
                logicalDelete
            };


            // A PreparedStatementCreator is used because the statement must be prepared with the
            // id column named as the generated key. The KeyHolder receives that key once the
            // update has run.
            KeyHolder key = new GeneratedKeyHolder();
            sql
                    .update(
                            new PreparedStatementCreator() {
                                public PreparedStatement createPreparedStatement(
                                        Connection connection)
                                        throws SQLException {
                                    PreparedStatement ps = connection
                                            .prepareStatement(
                                                "insert into "
                                                + TABLE_OVZ_MASTER
                                                + " ("
                                                + COLUMN_OVZ_MASTER_CREATION_TIMESTAMP
                                                + ", "
                                                + COLUMN_OVZ_MASTER_UPDATE_TIMESTAMP
                                                + ", "
                                                + COLUMN_OVZ_MASTER_USERID
                                                + ", "
                                                + COLUMN_OVZ_MASTER_OFFICEID
                                                + ", "
                                                + COLUMN_OVZ_MASTER_LINEOFBUSINESS
                                                + ", "
                                                + COLUMN_OVZ_MASTER_EVENT
                                                + ", "
                                                + COLUMN_OVZ_MASTER_POLICYNUMBER
                                                + ", "
                                                + COLUMN_OVZ_MASTER_REFERENCE
                                                + ", "
                                                + COLUMN_OVZ_MASTER_NAME
                                                + ", "
                                                + COLUMN_OVZ_MASTER_FIRSTNAME
                                                + ", "
                                                + COLUMN_OVZ_MASTER_STARTDATE
                                                + ", "
                                                + COLUMN_OVZ_MASTER_STATUS
                                                + ", "
                                                + COLUMN_OVZ_MASTER_OPEN_ALLOWED
                                                + ", "
                                                + COLUMN_OVZ_MASTER_PRINT_ALLOWED
                                                + ", "
                                                + COLUMN_OVZ_MASTER_DELETE_ALLOWED
                                                + ", "
                                                + COLUMN_OVZ_MASTER_SYSTEMTYPE
                                                + ", "
                                                + COLUMN_OVZ_MASTER_SYSTEMKEY
                                                + ", "
                                                + COLUMN_OVZ_MASTER_AGENTID
                                                + ", "
                                                + COLUMN_OVZ_MASTER_SECID
                                                + ", "
                                                + COLUMN_OVZ_MASTER_PRINT
                                                + ", "
                                                + COLUMN_OVZ_MASTER_LOGICAL_DELETE
                                                + ") values ("
                                                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                        new String[] { COLUMN_OVZ_MASTER_ID });

                                    // Every value is bound with setString, the timestamps as their
                                    // JDBC escape text of the form yyyy-mm-dd hh:mm:ss.fffffffff,
                                    // and the database converts each to its column type. A null
                                    // value is bound as a null string. Placeholder indexes are
                                    // 1-based, hence i+1.
                                    for (int i = 0; i < paramsMaster.length; i++) {
                                        if (paramsMaster[i] == null) {
                                            ps.setString(i+1, null);
                                        } else {
                                            ps.setString(i+1,
                                                paramsMaster[i].toString());
                                        }
                                    }
                                    return ps;
                                }
                            }, key);

                // The generated master id is read back here and becomes the id of every child row
                // inserted below.
                id = key.getKey().intValue();

                // Data entries are numbered in list order starting at 1, so three entries get
                // seqnr 1, 2 and 3. A type of 0 is stored as 1, the same change updateSnapshot
                // makes before matching.
                int seqnr = 0;
                for (OvzDataDto ovzDataDto : snapshot.getOvzDataDto()) {
                    seqnr++;
                    String data = ovzDataDto.getData();
                    int typeOfData = ovzDataDto.getTypeOfData() == 0 ? 1
                            : ovzDataDto.getTypeOfData();
                    Object[] params = { id, seqnr, new Timestamp(creation_timestamp),
                            new Timestamp(update_timestamp), data, typeOfData };
                    sql
                            .update(
                                    "insert into "
                                            + TABLE_OVZ_DATA
                                            + " ("
                                            + COLUMN_OVZ_DATA_ID
                                            + ", "
                                            + COLUMN_OVZ_DATA_SEQNR
                                            + ", "
                                            + COLUMN_OVZ_DATA_CREATION_TIMESTAMP
                                            + ", "
                                            + COLUMN_OVZ_DATA_UPDATE_TIMESTAMP
                                            + ", "
                                            + COLUMN_OVZ_DATA_DATA
                                            + ", "
                                            + COLUMN_OVZ_DATA_TYPE_DATA
                                            + ") values ( ?, ?, ?, ?, ?, ?)",
                                    params);
                }
                // Documents are numbered separately, starting again at 1. An empty or null type
                // becomes 000, and an empty print item id becomes null. Unlike in updateSnapshot,
                // a document with null content is still inserted and numbered here.
                seqnr = 0;
                for (OvzDocumentDto ovzDocumentDto : snapshot
                        .getOvzDocumentDto()) {
                    seqnr++;
                    byte[] document = ovzDocumentDto.getDocument();
                    String typeOfDocument = ovzDocumentDto.getTypeOfDocument() != null && !"".equals(ovzDocumentDto
                    		.getTypeOfDocument()) ? ovzDocumentDto.getTypeOfDocument() : "000";
                    String printItemDataId = ovzDocumentDto.getPrint_item_data_id() != null && !"".equals(ovzDocumentDto
                    		.getPrint_item_data_id()) ? ovzDocumentDto.getPrint_item_data_id() : null;

                    Object[] params = { id, seqnr,
                            new Timestamp(creation_timestamp),
                            new Timestamp(update_timestamp), document,
                            typeOfDocument,
                            printItemDataId
                            };
                    sql
                            .update(
                                    "insert into "
                                            + TABLE_OVZ_DOCUMENT
                                            + " ("
                                            + COLUMN_OVZ_DOCUMENT_ID
                                            + ", "
                                            + COLUMN_OVZ_DOCUMENT_SEQNR
                                            + ", "
                                            + COLUMN_OVZ_DOCUMENT_CREATION_TIMESTAMP
                                            + ", "
                                            + COLUMN_OVZ_DOCUMENT_UPDATE_TIMESTAMP
                                            + ", "
                                            + COLUMN_OVZ_DOCUMENT_DOCUMENT
                                            + ", "
                                            + COLUMN_OVZ_DOCUMENT_TYPE_DOCUMENT
                                            + ", "
                                            + COLUMN_OVZ_DOCUMENT_PRINT_ITEM_DATA_ID
                                            + ") values ( ?, ?, ?, ?, ?, ?, ?)",
                                    params);
                }
                return id;
        }
    }

    /**
     * Rewrites an existing snapshot identified by the master DTO's id. The master row gets every
     * field except creation_timestamp, with start_date reset to today. Incoming data entries whose
     * type is already stored overwrite that row, the others are appended after the highest seqnr,
     * and stored rows of types not sent are kept. Documents are either replaced wholesale or
     * appended, depending on the first document's content. The caller's snapshot is changed: types
     * of 0 become 1, the data list is sorted, and it loses the entries that matched, which receive
     * the stored seqnr.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void updateSnapshot(DbSnapshotDto snapshot) {

        int seqnr = 0;
        int id = snapshot.getOvzMasterDto().getId();
        // The clock is read twice. creation_timestamp is used only for rows this call inserts,
        // while overwritten rows get update_timestamp.
        long creation_timestamp = System.currentTimeMillis();
        long update_timestamp = System.currentTimeMillis();
        String userId = snapshot.getOvzMasterDto().getUserId();
        String officeId = snapshot.getOvzMasterDto().getOfficeId();
        String lineOfBusiness = snapshot.getOvzMasterDto().getLineOfBusiness();
        String event = snapshot.getOvzMasterDto().getEvent();
        String policyNumber = snapshot.getOvzMasterDto().getPolicyNumber();
        String reference = snapshot.getOvzMasterDto().getReference();
        String name = snapshot.getOvzMasterDto().getName();
        String firstName = snapshot.getOvzMasterDto().getFirstName();
        String startDate = SIMPLEDATEFORMAT.get().format(new Date());
        String status = snapshot.getOvzMasterDto().getStatus();
        String openAllowed = snapshot.getOvzMasterDto().isOpenAllowed() ? "Y"
                : "N";
        String printAllowed = snapshot.getOvzMasterDto().isPrintAllowed() ? "Y"
                : "N";
        String deleteAllowed = snapshot.getOvzMasterDto().isDeleteAllowed() ? "Y"
                : "N";
        String print = snapshot.getOvzMasterDto().isPrint() ? "Y" : "N";
        String systemtype = snapshot.getOvzMasterDto().getSystemtype();
        String systemkey = snapshot.getOvzMasterDto().getSystemkey();

        String agentId = snapshot.getOvzMasterDto().getAgentId();
        String secId = snapshot.getOvzMasterDto().getSecId();

		String logicalDelete = snapshot.getOvzMasterDto().isLogicalDelete() ? "Y"
                : "N";

        JdbcTemplate sql = new JdbcTemplate(dataSource);
        // Bind order follows the SET list below, with the id last for the WHERE clause: 21 values
        // for 21 placeholders.
        Object[] params = {new Timestamp(update_timestamp),
                userId, officeId, lineOfBusiness,
                event, policyNumber, reference, name, firstName, startDate,
                status, openAllowed, printAllowed, deleteAllowed, systemtype, systemkey, agentId, secId,
				print, logicalDelete, new Integer(id) };
        sql.update("update " + TABLE_OVZ_MASTER + " set "
                + COLUMN_OVZ_MASTER_UPDATE_TIMESTAMP + " = ?," + " "
                + COLUMN_OVZ_MASTER_USERID + " = ?," + " "
                + COLUMN_OVZ_MASTER_OFFICEID + " = ?," + " "
                + COLUMN_OVZ_MASTER_LINEOFBUSINESS + " = ?," + " "
                + COLUMN_OVZ_MASTER_EVENT + " = ?," + " "
                + COLUMN_OVZ_MASTER_POLICYNUMBER + " = ?," + " "
                + COLUMN_OVZ_MASTER_REFERENCE + " = ?," + " "
                + COLUMN_OVZ_MASTER_NAME + " = ?," + " "
                + COLUMN_OVZ_MASTER_FIRSTNAME + " = ?," + " "
                + COLUMN_OVZ_MASTER_STARTDATE + " = ?," + " "
                + COLUMN_OVZ_MASTER_STATUS + " = ?," + " "
                + COLUMN_OVZ_MASTER_OPEN_ALLOWED + " = ?," + " "
                + COLUMN_OVZ_MASTER_PRINT_ALLOWED + " = ?," + " "
                + COLUMN_OVZ_MASTER_DELETE_ALLOWED + " = ?," + " "
                + COLUMN_OVZ_MASTER_SYSTEMTYPE + " = ?,"
                + " " + COLUMN_OVZ_MASTER_SYSTEMKEY + "= ?, "
                + " " + COLUMN_OVZ_MASTER_AGENTID + "= ?, "
                + " " + COLUMN_OVZ_MASTER_SECID + "= ?, "
                + " " + COLUMN_OVZ_MASTER_PRINT + " = ?, "
				+ " " + COLUMN_OVZ_MASTER_LOGICAL_DELETE + " = ? "
                + "WHERE " + COLUMN_OVZ_MASTER_ID + " = ?", params);

  

        // Stored data rows are read in ascending type_data order, and the early break in the
        // matching loop below depends on that order.
        params = new Object[] { new Integer(snapshot.getOvzMasterDto()
                .getId()) };
        String query = "select * from " + TABLE_OVZ_DATA + " where "
                + COLUMN_OVZ_DATA_ID + " = ?" + " order by "
                + COLUMN_OVZ_DATA_TYPE_DATA + " asc";
        List<OvzDataDto> readOvzDataDto = sql.query(query, params,
                new OvzDataRowMapper());

        List<OvzDataDto> ovzDataDtoToUpdate = new ArrayList<OvzDataDto>();

        // A type of 0 becomes 1 before sorting and matching, so such an entry matches a stored row
        // of type 1 instead of being appended.
        for (OvzDataDto ovzDataDto : snapshot.getOvzDataDto()) {
        	if (ovzDataDto.getTypeOfData() == 0) {
        		ovzDataDto.setTypeOfData(1);
        	}
        }

        // Sorts the incoming entries by type, in place, through the reflective sortList. The
        // returned object is the same list, which is set back on the snapshot.
        snapshot.setOvzDataDto((List) sortList(snapshot.getOvzDataDto(), "typeOfData"));

        Iterator<OvzDataDto> iter = snapshot.getOvzDataDto().iterator();

        // entries whose type already exists are updated, the rest remain to be inserted
        while (iter.hasNext()) {
            // Worked example: stored types 1, 2, 5 and incoming types 2, 3. Entry 2 passes stored
            // type 1, equals stored type 2, takes its seqnr and moves to the update list. Entry 3
            // passes 1 and 2, then meets 5, which is greater, and stops, so it stays in the
            // snapshot's list to be inserted.
            OvzDataDto compareOvzDataDto = iter.next();
            for (OvzDataDto ovzDataDto : readOvzDataDto) {

                if (compareOvzDataDto.getTypeOfData() == ovzDataDto.getTypeOfData()) {
                    compareOvzDataDto.setSeqnr(ovzDataDto.getSeqnr());
                    ovzDataDtoToUpdate.add(compareOvzDataDto);
                    // Removal goes through the iterator, because the list is being walked by that
                    // iterator. Removing any other way would fail the iteration. The entry is
                    // gone, so it matches no second stored row of the same type.
                    iter.remove();
                    break;
                } else if (ovzDataDto.getTypeOfData() > compareOvzDataDto.getTypeOfData()) {
                    break;
                }
            }
        }

        // Each matched entry overwrites the stored row at its id and seqnr, changing data, type
        // and update time while leaving that row's creation_timestamp as it was. A seqnr of 0
        // falls back to 1.
        for (OvzDataDto ovzDataDto : ovzDataDtoToUpdate) {
            String data = ovzDataDto.getData();
            int typeOfData = ovzDataDto.getTypeOfData() == 0 ? 1 : ovzDataDto
                    .getTypeOfData();
            seqnr = ovzDataDto.getSeqnr() == 0 ? 1 : ovzDataDto.getSeqnr();
            params = new Object[] { new Timestamp(update_timestamp),
                    data, typeOfData, new Integer(id), new Integer(seqnr) };

            sql.update("update "
                    + TABLE_OVZ_DATA
                    + " set "
                    + COLUMN_OVZ_DATA_UPDATE_TIMESTAMP + " = ?,"
                    + " "
                    + COLUMN_OVZ_DATA_DATA
                    + " = ?,"
                    + " "
                    + COLUMN_OVZ_DATA_TYPE_DATA
                    + " = ?"
                    + " WHERE " + COLUMN_OVZ_DATA_ID + " = ?" + " AND "
                    + COLUMN_OVZ_DATA_SEQNR + " = ?", params);

        }
        // The snapshot's data list now holds only entries with no stored row of their type. The
        // size check skips the MAX query when nothing is left to insert.
        seqnr = 0;
        if (snapshot.getOvzDataDto() != null
                && snapshot.getOvzDataDto().size() > 0) {
            params = new Object[] { id };
            query = "select MAX(seqnr) from " + TABLE_OVZ_DATA
                    + " where " + COLUMN_OVZ_DATA_ID
                    + " = ?";

            // Spring's queryForInt gives 0 when MAX finds no rows, so numbering starts at 1 for a
            // snapshot without data. With a stored maximum of 4, two new entries get seqnr 5 and
            // 6.
            seqnr = sql.queryForInt(query, params);

            for (OvzDataDto ovzDataDto : snapshot.getOvzDataDto()) {
					seqnr++;
				
                String data = ovzDataDto.getData();
                int typeOfData = ovzDataDto.getTypeOfData();
                params = new Object[] { id, seqnr, new Timestamp(creation_timestamp),
                        new Timestamp(update_timestamp), data, typeOfData };
                sql
                        .update(
                                "insert into "
                                        + TABLE_OVZ_DATA
                                        + " ("
                                        + COLUMN_OVZ_DATA_ID
                                        + ", "
                                        + COLUMN_OVZ_DATA_SEQNR
                                        + ", "
                                        + COLUMN_OVZ_DATA_CREATION_TIMESTAMP
                                        + ", "
                                        + COLUMN_OVZ_DATA_UPDATE_TIMESTAMP
                                        + ", "
                                        + COLUMN_OVZ_DATA_DATA
                                        + ", "
                                        + COLUMN_OVZ_DATA_TYPE_DATA
                                        + ") values ( ?, ?, ?, ?, ?, ?)",
                                params);

            }
        }

     // Stored documents are deleted only when the first incoming document has content. If its
     // content is null, the stored documents stay, and any later documents with content are
     // appended after them.
     if (snapshot.getOvzDocumentDto() != null
             && snapshot.getOvzDocumentDto().size() > 0 && snapshot.getOvzDocumentDto().get(0).getDocument() != null) {

         // existing documents should be overwritten
         params = new Object[] { id };
         sql.update("delete from " + TABLE_OVZ_DOCUMENT + " where " + COLUMN_OVZ_DOCUMENT_ID
                 + " = ?", params);
     }

        // Document seqnr continues from the highest stored one, so it restarts at 1 after the
        // delete above, and counts only documents with content. Documents without content are
        // skipped entirely and get no number.
        seqnr = sql.queryForInt("select MAX(seqnr) from " + TABLE_OVZ_DOCUMENT + " where "
                + COLUMN_OVZ_DOCUMENT_ID + " = ?", new Object[] { id });
        // The document list must be non-null here even when the delete above was skipped, because
        // the loop dereferences it.
        for (OvzDocumentDto ovzDocumentDto : snapshot.getOvzDocumentDto()) {

            if (ovzDocumentDto.getDocument() != null) {
                seqnr++;
                byte[] document = ovzDocumentDto.getDocument();

                // Same defaults as insertSnapshot: an empty or null type becomes 000, and an empty
                // print item id is stored as null.
                String typeOfDocument = ovzDocumentDto.getTypeOfDocument() != null && !"".equals(ovzDocumentDto
                		.getTypeOfDocument()) ? ovzDocumentDto.getTypeOfDocument() : "000";

                String printItemDataId = ovzDocumentDto.getPrint_item_data_id() != null && !"".equals(ovzDocumentDto
                		.getPrint_item_data_id()) ? ovzDocumentDto.getPrint_item_data_id() : null;
                params = new Object[] { id, seqnr, new Timestamp(creation_timestamp),
                        new Timestamp(update_timestamp), document, typeOfDocument, printItemDataId };

                sql.update("insert into "
                        + TABLE_OVZ_DOCUMENT
                        + " ("
                        + COLUMN_OVZ_DOCUMENT_ID
                        + ", "
                        + COLUMN_OVZ_DOCUMENT_SEQNR
                        + ", "
                        + COLUMN_OVZ_DOCUMENT_CREATION_TIMESTAMP
                        + ", "
                        + COLUMN_OVZ_DOCUMENT_UPDATE_TIMESTAMP
                        + ", "
                        + COLUMN_OVZ_DOCUMENT_DOCUMENT
                        + ", "
                        + COLUMN_OVZ_DOCUMENT_TYPE_DOCUMENT
                        + ", "
                        + COLUMN_OVZ_DOCUMENT_PRINT_ITEM_DATA_ID
                        + ") values ( ?, ?, ?, ?, ?, ?, ?)", params);

            }
        }

    }

    /**
     * Rewrites the master row the same way as updateSnapshot, start_date included, but leaves the
     * data rows untouched. Each document is updated in place at the id and seqnr it carries, so
     * nothing is inserted or deleted. A seqnr with no stored row changes nothing, and a null
     * document replaces the stored content with null. The document list must be non-null.
     */
    public void updateSnapshotWithoutData(DbSnapshotDto snapshot) {

        int id = snapshot.getOvzMasterDto().getId();
        long update_timestamp = System.currentTimeMillis();
        String userId = snapshot.getOvzMasterDto().getUserId();
        String officeId = snapshot.getOvzMasterDto().getOfficeId();
        String lineOfBusiness = snapshot.getOvzMasterDto().getLineOfBusiness();
        String event = snapshot.getOvzMasterDto().getEvent();
        String policyNumber = snapshot.getOvzMasterDto().getPolicyNumber();
        String reference = snapshot.getOvzMasterDto().getReference();
        String name = snapshot.getOvzMasterDto().getName();
        String firstName = snapshot.getOvzMasterDto().getFirstName();
        String startDate = SIMPLEDATEFORMAT.get().format(new Date());
        String status = snapshot.getOvzMasterDto().getStatus();
        String openAllowed = snapshot.getOvzMasterDto().isOpenAllowed()? "Y" : "N";
        String printAllowed = snapshot.getOvzMasterDto().isPrintAllowed() ? "Y" : "N";
        String deleteAllowed = snapshot.getOvzMasterDto().isDeleteAllowed() ? "Y" : "N";
        String print = snapshot.getOvzMasterDto().isPrint() ? "Y" : "N";
        String systemtype = snapshot.getOvzMasterDto().getSystemtype();
        String systemkey = snapshot.getOvzMasterDto().getSystemkey();
        String agentId = snapshot.getOvzMasterDto().getAgentId();
        String secId = snapshot.getOvzMasterDto().getSecId();
		String logicalDelete = snapshot.getOvzMasterDto().isLogicalDelete() ? "Y" : "N";

        JdbcTemplate sql = new JdbcTemplate(dataSource);

        // Same bind order as in updateSnapshot: the 20 SET values, then the id for the WHERE
        // clause.
        Object[] params = {new Timestamp(update_timestamp),
                userId, officeId, lineOfBusiness,
                event, policyNumber, reference, name, firstName, startDate,
                status, openAllowed, printAllowed, deleteAllowed, systemtype, systemkey, agentId, secId,
				print, logicalDelete, new Integer(id) };
        sql.update("update " + TABLE_OVZ_MASTER + " set "
                + COLUMN_OVZ_MASTER_UPDATE_TIMESTAMP + " = ?," + " "
                + COLUMN_OVZ_MASTER_USERID + " = ?," + " "
                + COLUMN_OVZ_MASTER_OFFICEID + " = ?," + " "
                + COLUMN_OVZ_MASTER_LINEOFBUSINESS + " = ?," + " "
                + COLUMN_OVZ_MASTER_EVENT + " = ?," + " "
                + COLUMN_OVZ_MASTER_POLICYNUMBER + " = ?," + " "
                + COLUMN_OVZ_MASTER_REFERENCE + " = ?," + " "
                + COLUMN_OVZ_MASTER_NAME + " = ?," + " "
                + COLUMN_OVZ_MASTER_FIRSTNAME + " = ?," + " "
                + COLUMN_OVZ_MASTER_STARTDATE + " = ?," + " "
                + COLUMN_OVZ_MASTER_STATUS + " = ?," + " "
                + COLUMN_OVZ_MASTER_OPEN_ALLOWED + " = ?," + " "
                + COLUMN_OVZ_MASTER_PRINT_ALLOWED + " = ?," + " "
                + COLUMN_OVZ_MASTER_DELETE_ALLOWED + " = ?," + " "
                + COLUMN_OVZ_MASTER_SYSTEMTYPE + " = ?,"
                + " " + COLUMN_OVZ_MASTER_SYSTEMKEY + "= ?, "
                + " " + COLUMN_OVZ_MASTER_AGENTID + "= ?, "
                + " " + COLUMN_OVZ_MASTER_SECID + "= ?, "
                + " " + COLUMN_OVZ_MASTER_PRINT + " = ?, "
				+ " " + COLUMN_OVZ_MASTER_LOGICAL_DELETE + " = ? "
                + "WHERE " + COLUMN_OVZ_MASTER_ID + " = ?", params);

      for (OvzDocumentDto ovzDocumentDto : snapshot.getOvzDocumentDto()) {

            byte[] document = ovzDocumentDto.getDocument();

            String typeOfDocument = ovzDocumentDto.getTypeOfDocument()!=null && !"".equals(ovzDocumentDto.getTypeOfDocument()) ? ovzDocumentDto.getTypeOfDocument() : "000";

            // This must be the seqnr of a stored row, as read by one of the loading methods, for
            // the update to reach that row.
            int seqnr = ovzDocumentDto.getSeqnr();

            String printItemDataId = ovzDocumentDto.getPrint_item_data_id() != null && !"".equals(ovzDocumentDto
                    .getPrint_item_data_id()) ? ovzDocumentDto.getPrint_item_data_id() : null;
            params = new Object[] { new Timestamp(update_timestamp),
            		document, typeOfDocument, printItemDataId, new Integer(id), new Integer(seqnr) };

            sql.update("update " + TABLE_OVZ_DOCUMENT + " set "
               + COLUMN_OVZ_DOCUMENT_UPDATE_TIMESTAMP + " = ?," + " "
               + COLUMN_OVZ_DOCUMENT_DOCUMENT + " = ?," + " "
               + COLUMN_OVZ_DOCUMENT_TYPE_DOCUMENT + " = ?,  "
               + COLUMN_OVZ_DOCUMENT_PRINT_ITEM_DATA_ID + " = ? " +
                       "WHERE " + COLUMN_OVZ_DOCUMENT_ID + " = ?" + " AND "
               + COLUMN_OVZ_DOCUMENT_SEQNR + " = ?", params);
        }
    }

    /**
     * Deletes the master row with this id only; the statement names neither the data nor the
     * document table. An unknown id deletes nothing and raises no error.
     */
    public void deleteSnapshot(int id) {
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        Object[] params = { new Integer(id) };
        sql.update("delete from " + TABLE_OVZ_MASTER + " where "
                + COLUMN_OVZ_MASTER_ID + " = ?", params);
    }

    /**
     * Deletes the master rows whose trimmed system key equals the argument and returns how many
     * were deleted. The argument itself is not trimmed, and it must not be null, because new
     * String on null throws.
     */
    public int deleteSnapshotBySystemKey(String systemkey) {
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        Object[] params = { new String(systemkey) };
        
        return sql.update("delete from "
                               + TABLE_OVZ_MASTER + " where TRIM("
                               + COLUMN_OVZ_MASTER_SYSTEMKEY + ")" + " = ?", params);
    }

    /**
     * Deletes master rows updated at or before the given instant, inclusive, and returns how many
     * were deleted.
     */
    public int deleteBefore(Timestamp before) {

        JdbcTemplate sql = new JdbcTemplate(dataSource);
        Object[] param = new Object[] { before };
        String query = "delete from " + TABLE_OVZ_MASTER + " where "
                + COLUMN_OVZ_MASTER_UPDATE_TIMESTAMP + " <= ?";
        return sql.update(query, param);
    }

    /**
     * Counts the data rows of master id whose content contains searchString, but only when that
     * master's line_of_business is vehicle. Any other line of business, or an unknown id, gives 0.
     * % or _ inside searchString still act as wildcards.
     */
    public int searchInXmlDataField(int id, String searchString) {
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        String query = "SELECT COUNT(*) FROM `ovz_master` AS MASTER"
                + " INNER JOIN `ovz_data` AS DATA ON MASTER.`id`="
                + "DATA.`id` AND MASTER.`id`=?"
                + " AND MASTER.`" + COLUMN_OVZ_MASTER_LINEOFBUSINESS + "`='vehicle'"
                + " AND DATA.`" + COLUMN_OVZ_DATA_DATA
                + "` like ?";
        Object[] params = { new Integer(id), "%" + searchString + "%" };
        return sql.queryForInt(query, params);
    }

    /**
     * True when any data row of this vehicle snapshot contains the fixed class name passed below.
     * Because the count is 0 for any other line of business, a non-vehicle snapshot gives false.
     */
    public boolean isOldVehicleSnapshot(int id) {
        if (searchInXmlDataField(id,
                "com.fenridex.easy.service.contractservice.VehicleContractData") >0)
            return true;
        else
            return false;
    }

     /**
      * Sets only the status and leaves update_timestamp alone, so deleteBefore and the summary
      * order still see the previous update time. newStatus must not be null.
      */
     public void updateSnapshotStatus(int id, String newStatus) {

        JdbcTemplate sql = new JdbcTemplate(dataSource);
        Object[] params = {new String(newStatus), new Integer(id)};

        sql.update("update " + TABLE_OVZ_MASTER
                + " set " + COLUMN_OVZ_MASTER_STATUS + " = ?"
                + " where " + COLUMN_OVZ_MASTER_ID + " = ?",
                params);
    }

     /**
      * Like the two-argument form, but also replaces the policy number. Neither string may be
      * null.
      */
     public void updateSnapshotStatus(int id, String newStatus, String newPolicyNumber) {

      JdbcTemplate sql = new JdbcTemplate(dataSource);
      Object[] params = {new String(newStatus), new String(newPolicyNumber), new Integer(id)};

      sql.update("update " + TABLE_OVZ_MASTER
              + " set " + COLUMN_OVZ_MASTER_STATUS + " = ?" + ", " + COLUMN_OVZ_MASTER_POLICYNUMBER + " = ?"
              + " where " + COLUMN_OVZ_MASTER_ID + " = ?",
              params);
     }

     /**
      * Stores print exactly as given, so callers must pass the Y or N the row mapper understands;
      * any other value reads back as false.
      */
     public void updateSnapshotPrint(int id, String print) {

    	 JdbcTemplate sql = new JdbcTemplate(dataSource);
    	 Object[] params = {new String(print), new Integer(id)};

    	 sql.update("update " + TABLE_OVZ_MASTER
    			 + " set " + COLUMN_OVZ_MASTER_PRINT + " = ?"
    			 + " where " + COLUMN_OVZ_MASTER_ID + " = ?",
    			 params);
     }
    
    /**
     * Loads master rows only, for any of the given agent ids combined with any of the given
     * statuses, with no ordering or row limit. Example: agent ids A1, A2 and status S give where (
     * agent_id = ? OR agent_id = ?) AND ( status = ?) with params A1, A2, S. An empty status list
     * leaves just the agent group.
     */
    @SuppressWarnings("unchecked")
    public List<DbSnapshotDto> getSnapshotByStatusAndAgentId(List<String> statuses, List<String> prodNumbers) {

      JdbcTemplate sql = new JdbcTemplate(dataSource);

      String query = "select id, creation_timestamp, update_timestamp, user_id, office_id, sec_id, agent_id," +
                     " line_of_business, event, policynumber, reference, start_date, status, name, firstname," +
                     " open_allowed, print_allowed, delete_allowed, systemtype, systemkey, print, logical_delete" +
                     " from ovz_master" +
                     " where (";
      
      List<Object> params = new ArrayList<Object>();
      
      // Builds "(agent_id = ? OR ...)". The status group is added only when statuses is non-empty.
      // Both lists must not be null, and no agent id matches no snapshot. Parameters are agent ids
      // first, then statuses, in the same order as the placeholders.
      if (prodNumbers.isEmpty()) {
        return new ArrayList<DbSnapshotDto>();
      }
      for (int i = 0; i < prodNumbers.size(); i++) {
        String producer = prodNumbers.get(i);
        query = query + " agent_id = ?";
        if (i < prodNumbers.size()-1)
          query += " OR";
        params.add(producer);
      } 
      if (statuses.size() > 0) {
        query += ") AND (";
      }
      for (int j = 0; j < statuses.size(); j++) {
        String status = statuses.get(j);
        query = query + " status = ?";
        if (j < statuses.size()-1)
           query += " OR";
        params.add(status);
      }
      // The closing parenthesis ends whichever group came last: the status group, or the agent
      // group when there are no statuses.
      query += ")";
      List<DbSnapshotDto> dbSnapshotDtos = new ArrayList<DbSnapshotDto>();
      for (OvzMasterDto ovzMasterDto : (List<OvzMasterDto>) sql.query(query, params.toArray(),
              new OvzMasterRowMapper())) {
          DbSnapshotDto dbSnapshotDto = new DbSnapshotDto();
          dbSnapshotDto.setOvzMasterDto(ovzMasterDto);
          dbSnapshotDtos.add(dbSnapshotDto);
      }
      return dbSnapshotDtos;
    }

    /**
     * Deletes master rows that match any of several clean-up rules. Each rule with a before date
     * and a non-empty selection becomes one group: the update day on or before that date, AND each
     * selected column equal to its value, or IS NULL for the value NULL in any case. Groups are
     * joined with OR. Example: one rule with selection status=OPEN and agent_id=NULL gives WHERE
     * (DATE(`update_timestamp`) <= 'yyyy-MM-dd' AND `status` = ? AND `agent_id` IS NULL) with
     * param OPEN. Returns the number of rows deleted.
     */
    public int deleteOvzCleanDtos(List<OvzCleanDto> ovzCleanDtos) {
        JdbcTemplate sql = new JdbcTemplate(dataSource);
        String query = "delete from "
                + "`" + TABLE_OVZ_MASTER + "`";
        List<Object> params = new ArrayList<Object>();

        
        int count = 0;
        for (OvzCleanDto ovzCleanDto : ovzCleanDtos) {
            // A rule with a null date is skipped. With a date, its selection must be non-null,
            // since isEmpty is called on it.
            if (ovzCleanDto.getBefore() != null && !ovzCleanDto.getSelection().isEmpty()) {
                // The date is written into the SQL as a quoted yyyy-MM-dd literal from the
                // thread's formatter, while the selection values are bound. DATE() drops the time,
                // so rows updated at any time on the before day itself are included.
                query = query + (count > 0 ? " OR (DATE(`" : " WHERE (DATE(`") + 
                        COLUMN_OVZ_MASTER_UPDATE_TIMESTAMP + "`) <= " + "'"
                        + SIMPLEDATEFORMATYEARMONTHDAY.get().format(ovzCleanDto.getBefore()) + "'";
                String columns = "";
                
                // Selection keys become backquoted column names in the SQL text, and their values
                // go into params in the order of their placeholders.
                for (Map.Entry<String, String> entr : ovzCleanDto.getSelection()) {
                    if ("NULL".equalsIgnoreCase(entr.getValue())) {
                        columns = columns + " AND `" + entr.getKey() + "` IS NULL";
                    } else {
                        columns = columns + " AND `" + entr.getKey() + "` = ?";
                        params.add(entr.getValue());
                    }
                }
                query = query + columns + ")";  
                count++;
            }
        }  
        // without any usable selection the statement would delete every snapshot
        if (count == 0) {
            return 0;
        }
        return sql.update(query, params.toArray());
    }
    
    /**
     * Appends only the first data entry of the snapshot as a new row, numbered one past the
     * highest stored seqnr, and returns that number. With a stored maximum of 3 the new row gets
     * 4; with no rows it gets 1. The data list must hold at least one entry, and a type of 0 is
     * stored as 1.
     */
    @Deprecated
    public int updateSnapshotAddData(DbSnapshotDto snapshot) {
        JdbcTemplate sql = new JdbcTemplate(dataSource);

        Object[] params = { new Integer(snapshot.getOvzMasterDto().getId()) };
        String query = "select MAX(seqnr) from " + TABLE_OVZ_DATA
                + " where " + COLUMN_OVZ_DATA_ID
                + " = ?";
        int seqnr;

        // The MAX read and the insert hold this instance's monitor together, so two calls for the
        // same id through it cannot compute the same seqnr.
        synchronized (this) {
            seqnr = sql.queryForInt(query, params);
            seqnr++;
            int id = snapshot.getOvzMasterDto().getId();
            long creation_timestamp = System.currentTimeMillis();
            long update_timestamp = creation_timestamp;
            String data = snapshot.getOvzDataDto().get(0).getData();
            int typeOfData = snapshot.getOvzDataDto().get(0).getTypeOfData() == 0 ? 1
                    : snapshot.getOvzDataDto().get(0).getTypeOfData();

            params = new Object[] { id, seqnr,
                new Timestamp(creation_timestamp),
            new Timestamp(update_timestamp), data, typeOfData };
            sql.update("insert into " + TABLE_OVZ_DATA + " ("
                    + COLUMN_OVZ_DATA_ID + ", " + COLUMN_OVZ_DATA_SEQNR
                    + ", " + COLUMN_OVZ_DATA_CREATION_TIMESTAMP + ", "
                    + COLUMN_OVZ_DATA_UPDATE_TIMESTAMP + ", "
                    + COLUMN_OVZ_DATA_DATA + ", " + COLUMN_OVZ_DATA_TYPE_DATA
                    + ") values ( ?, ?, ?, ?, ?, ?)", params);
        }
        return seqnr;
    }

    /**
     * Appends only the first document as a new row, numbered one past the highest stored document
     * seqnr, and returns that number. print_item_data_id is not written, so that column gets
     * whatever the table supplies for an omitted column. An empty or null type becomes 000.
     */
    @Deprecated
    public int updateSnapshotAddDocuments(DbSnapshotDto snapshot) {
        JdbcTemplate sql = new JdbcTemplate(dataSource);

        Object[] params = { new Integer(snapshot.getOvzMasterDto().getId()) };
        String query = "select MAX(seqnr) from " + TABLE_OVZ_DOCUMENT
                + " where " + COLUMN_OVZ_DOCUMENT_ID
                + " = ?";

        int seqnr;

        // The MAX read and the insert share this instance's monitor, the same one that
        // insertSnapshot and updateSnapshotAddData hold, so numbering done through this object
        // does not interleave.
        synchronized (this) {
            seqnr = sql.queryForInt(query, params);
            seqnr++;
            int id = snapshot.getOvzMasterDto().getId();
            long creation_timestamp = System.currentTimeMillis();
            long update_timestamp = creation_timestamp;

            byte[] document = snapshot.getOvzDocumentDto().get(0).getDocument();
            String typeOfDocument = snapshot.getOvzDocumentDto().get(0).getTypeOfDocument() != null && !"".equals(snapshot
                    .getOvzDocumentDto().get(0).getTypeOfDocument()) ? snapshot.getOvzDocumentDto().get(0).
                    getTypeOfDocument() : "000";

            params = new Object[] { id, seqnr, new Timestamp(creation_timestamp),
                    new Timestamp(update_timestamp), document, typeOfDocument };

            sql.update("insert into "
                    + TABLE_OVZ_DOCUMENT
                    + " ("
                    + COLUMN_OVZ_DOCUMENT_ID
                    + ", "
                    + COLUMN_OVZ_DOCUMENT_SEQNR
                    + ", "
                    + COLUMN_OVZ_DOCUMENT_CREATION_TIMESTAMP
                    + ", "
                    + COLUMN_OVZ_DOCUMENT_UPDATE_TIMESTAMP
                    + ", "
                    + COLUMN_OVZ_DOCUMENT_DOCUMENT
                    + ", "
                    + COLUMN_OVZ_DOCUMENT_TYPE_DOCUMENT
                    + ") values ( ?, ?, ?, ?, ?, ?)",
                    params);
        }
        return seqnr;
    }
    
	/**
	 * Sorts the list in place and returns the same list object. The comparator reads the field
	 * named by sortField, private or not, on each element and compares the two values. If that
	 * lookup throws NoSuchFieldException, the pair compares as equal.
	 */
	private List<? extends Object> sortList(List<? extends Object> list, final String sortField) {
		// The field is looked up on o1's class with getDeclaredField, which sees only fields
		// declared by that class itself, not inherited ones. Field.get returns a primitive field
		// value boxed, so such a value can still be cast to Comparable.
		Comparator<Object> comparator = new Comparator<Object>() {

			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(Object o1, Object o2) {
				try {
					// A class that lacks that field ends in the catch block and the pair counts as
					// equal.
					Field field = o1.getClass().getDeclaredField(sortField);
					field.setAccessible(true);
					return ((Comparable) field.get(o1)).compareTo(field.get(o2));
				} catch (NoSuchFieldException e) {
					// objects without the field are treated as equal
				} catch (IllegalAccessException e) {
					// setAccessible above makes the field readable
				}
				return 0;
			}
		};
		// Collections.sort is stable, so elements that compare equal, such as two data entries of
		// the same type, keep their original relative order.
		Collections.sort(list, comparator);
		return list;
    }
}
