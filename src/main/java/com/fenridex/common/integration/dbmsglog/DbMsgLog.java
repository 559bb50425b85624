/*
 * Stores and reads request and response message log rows in one MySQL table named "msglog_" plus a
 * suffix, through a Spring JdbcTemplate built from the given DataSource. A send is first inserted
 * by insertSend, which returns the generated id. The matching receive is later written onto the
 * same row by updateSendWithReceive, matched by correlation id, so both halves sit in one row only
 * if calls come in that order. Reads return either summaries without message bodies or full rows
 * by id or correlation id, all through the shared row mapper. Day-based counts and backups bound
 * stimestamp, held in milliseconds, between one midnight and the next, while other methods delete,
 * export or optimize the table.
 */
package com.fenridex.common.integration.dbmsglog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Basic, simple, persistent logger for MySQL.
 * <p/>
 * This is the low level DB interface.
 */
public class DbMsgLog {

    /**
     * Only the date part is formatted, so day-based queries below always start from midnight of
     * the given date. SimpleDateFormat is not thread-safe, so each thread has its own.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * Column names shared by every query builder and by MsgLogRowMapper, which reads columns by
     * these labels, so any select list passed to the mapper must contain each column it reads.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CORRID = "corrid";
    private static final String COLUMN_USERID = "userid";
    private static final String COLUMN_SESSIONID = "sessionid";
    private static final String COLUMN_STIMESTAMP = "stimestamp";
    private static final String COLUMN_RTIMESTAMP = "rtimestamp";
    private static final String COLUMN_SMSG = "smsg";
    private static final String COLUMN_RMSG = "rmsg";
    private static final String COLUMN_SSUMMARY = "ssummary";
    private static final String COLUMN_RSUMMARY = "rsummary";
    private static final String COLUMN_NAME = "name";

    /**
     * Set once in the constructor and joined straight into every SQL string, so all methods act on
     * the same table.
     */
    private String tableMsgLog;

    private JdbcTemplate jdbcTemplate;

    
    /**
     * Turns one row into a DbMsgLogDto. With withData false, smsg and rmsg are not read;
     * getSummaries needs that because its SELECT leaves those two columns out, while get and
     * getCorrid pass true together with SELECT *.
     */
    private static class MsgLogRowMapper implements RowMapper {
    
        private boolean withData;
        
        private MsgLogRowMapper(boolean withData) {
            this.withData = withData;
        }
        
        @Override
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            DbMsgLogDto dto = new DbMsgLogDto();
            dto.setId(rs.getInt(COLUMN_ID));
            dto.setCorrid(rs.getString(COLUMN_CORRID));
            dto.setUserid(rs.getString(COLUMN_USERID));
            dto.setSessionid(rs.getString(COLUMN_SESSIONID));
            dto.setName(rs.getString(COLUMN_NAME));
            // getLong yields 0 for SQL NULL, so a row whose receive was never written maps its
            // receive timestamp to 0.
            dto.setSendTimestamp(rs.getLong(COLUMN_STIMESTAMP));
            dto.setReceiveTimestamp(rs.getLong(COLUMN_RTIMESTAMP));
            dto.setSendSummary(rs.getString(COLUMN_SSUMMARY));
            dto.setReceiveSummary(rs.getString(COLUMN_RSUMMARY));
            if (withData) {
                dto.setSendMsg(rs.getString(COLUMN_SMSG));
                dto.setReceiveMsg(rs.getString(COLUMN_RMSG));
            }
            return dto;
        }
    }
    
    public DbMsgLog(DataSource dataSource, String tableSuffix) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        // A suffix of "test" gives the table msglog_test, and a null suffix gives msglog_null
        // because StringBuilder appends "null".
        this.tableMsgLog = new StringBuilder("msglog_").append(tableSuffix).toString();
    }
    
    public String getTableMsgLog() {
       return tableMsgLog;
    }
   
    /**
     * get the summaries of transactions
     * 
     * @param time2 the second time bound is only applied if greater than -1 or timeComparator2 is set
     * @param timeComparator2 can be null
     */
    public List<DbMsgLogDto> getSummaries(final long time, final String timeComparator, final long time2,
            final String timeComparator2, final String sort, final String userid, final String sessionid, 
            final String transactionName, final String text, int resultSizeLimit) {

        // The first time bound is always present; comparisonOperator rejects a null or unlisted
        // comparator with IllegalArgumentException before any SQL runs, and only the checked
        // operator text is joined into the query.
        String query = new StringBuilder("SELECT ")
            .append(COLUMN_ID).append(", ")
            .append(COLUMN_CORRID).append(", ")
            .append(COLUMN_USERID).append(", ")
            .append(COLUMN_SESSIONID).append(", ")
            .append(COLUMN_NAME).append(", ")
            .append(COLUMN_STIMESTAMP).append(", ")
            .append(COLUMN_SSUMMARY).append(", ")
            .append(COLUMN_RTIMESTAMP).append(", ")
            .append(COLUMN_RSUMMARY)
            .append(" FROM ").append(tableMsgLog)
            .append(" WHERE ").append(COLUMN_STIMESTAMP).append(" ").append(comparisonOperator(timeComparator)).append(" ?").toString();
                
        List<Object> params = new ArrayList<Object>();
        // Values are added in the same order as their placeholders are appended: time, time2,
        // sessionid, userid, transaction name, then text twice.
        params.add(new Long(time));

        // With time2 -1 and comparator2 null, only one bound is used. With time2 -1 and
        // comparator2 "<", the clause "stimestamp < -1" is added. With time2 5 and comparator2
        // null, comparisonOperator throws.
        if (time2 > -1 || timeComparator2 != null) {
            query = new StringBuilder(query).append(" and ").append(COLUMN_STIMESTAMP).append(" ").append(comparisonOperator(timeComparator2)).append(" ?").toString();
            params.add(time2);
        }

        if (sessionid != null) {
            query = new StringBuilder(query).append(" and ").append(COLUMN_SESSIONID).append(" = ?").toString();
            params.add(sessionid);
        }

        if (userid != null) {
            query = new StringBuilder(query).append(" and ").append(COLUMN_USERID).append(" = ?").toString();
            params.add(userid);
        }

        if (transactionName != null) {
            query = new StringBuilder(query).append(" and ").append(COLUMN_NAME).append(" = ?").toString();
            params.add(transactionName);
        }

        // The text is bound unchanged to both LIKE placeholders, so any % or _ patterns must
        // already be in it. Without them, a row matches only if a whole message body equals the
        // text.
        if (text != null) {
            query = new StringBuilder(query).append(" and ((").append(COLUMN_SMSG).append(" like ?")
                    .append(") ").append("or (").append(COLUMN_RMSG).append(" like ?")
                    .append("))").toString();
            params.add(text);
            params.add(text);
        }

        // Ordering is only ever by send timestamp, in a direction checked by sortDirection.
        if (sort != null) {
            query = new StringBuilder(query).append(" order by ").append(COLUMN_STIMESTAMP).append(" ").append(sortDirection(sort)).toString();
        }
        
        // Zero or a negative limit means no LIMIT clause; a limit of 50 appends "limit 0, 50",
        // giving the first 50 rows of the ordered result.
        if (resultSizeLimit > 0) {
            query = new StringBuilder(query).append(" limit 0, ").append(resultSizeLimit).toString();
        }

        return jdbcTemplate.query(query, params.toArray(), new MsgLogRowMapper(false));
    }

    /**
     * The comparator is trimmed before the whitelist check, so " <= " is accepted and returned as
     * "<=".
     */
    private static String comparisonOperator(String comparator) {
        String op = comparator == null ? null : comparator.trim();
        if (op == null || !Arrays.asList("=", "<", ">", "<=", ">=", "<>", "!=").contains(op)) {
            throw new IllegalArgumentException("Invalid comparison operator: " + comparator);
        }
        return op;
    }

    /**
     * The check ignores case, so "ASC" passes and is returned trimmed but not lower-cased.
     * getSummaries calls this only when sort is non-null.
     */
    private static String sortDirection(String sort) {
        String dir = sort.trim();
        if (!dir.equalsIgnoreCase("asc") && !dir.equalsIgnoreCase("desc")) {
            throw new IllegalArgumentException("Invalid sort direction: " + sort);
        }
        return dir;
    }

    
    /**
     * Gives one entry per distinct name, sorted by the database; a NULL name in any row shows up
     * as a null element.
     */
    public List<String> getTransactionNames() {
        String query = new StringBuilder("SELECT distinct ").append(COLUMN_NAME)
                .append(" FROM ").append(tableMsgLog)
                .append(" order by ").append(COLUMN_NAME).toString();
        return jdbcTemplate.queryForList(query, String.class);
    }

    public List<String> getUserids() {
        String query = new StringBuilder("SELECT distinct ").append(COLUMN_USERID)
                .append(" FROM ").append(tableMsgLog)
                .append(" order by ").append(COLUMN_USERID).toString();
        return jdbcTemplate.queryForList(query, String.class);
    }
    
    
    /**
     * queryForObject expects exactly one row, and Spring throws an
     * IncorrectResultSizeDataAccessException subtype when the id matches none.
     */
    public DbMsgLogDto get(int id) {
        Object[] params = new Object[] { new Integer(id) };

        return (DbMsgLogDto) jdbcTemplate.queryForObject(new StringBuilder("SELECT * FROM ").append(tableMsgLog)
                .append(" WHERE ").append(COLUMN_ID).append(" = ?").toString(), 
                params, new MsgLogRowMapper(true));
    }

  
    /**
     * Same single-row rule as get: no row, or more than one row with this corrid, makes Spring
     * throw instead of returning.
     */
    public DbMsgLogDto getCorrid(String corrid) {
        Object[] params = new Object[] { corrid };

        return (DbMsgLogDto) jdbcTemplate.queryForObject(new StringBuilder("SELECT * FROM ").append(tableMsgLog)
                .append(" WHERE ").append(COLUMN_CORRID).append(" = ?").toString(),
                params, new MsgLogRowMapper(true));
    }
    
   
    
    /**
     * return the number of rows deleted
     */
    public int deleteBefore(long before) {
        // The bound is inclusive, so rows sent exactly at the given millisecond are deleted too.
        Object[] param = new Object[] { new Long(before) };
        String query = new StringBuilder("DELETE FROM ").append(tableMsgLog)
                .append(" WHERE ").append(COLUMN_STIMESTAMP).append(" <= ?").toString();

        return jdbcTemplate.update(query, param);
    }
    
    
    /**
     * save the sent message to the DB table and return the generated id
     * <p>
     * uses a query with parameters so SQL key characters in the msg are handled
     * </p>
     */
    public int insertSend(final DbMsgLogDto dto) {
        KeyHolder keyHolder = new GeneratedKeyHolder(); 
        final String query =  new StringBuilder("INSERT INTO ").append(tableMsgLog)
                .append("(")
                .append(COLUMN_CORRID).append(", ")
                .append(COLUMN_USERID).append(", ")
                .append(COLUMN_SESSIONID).append(", ")
                .append(COLUMN_NAME).append(", ")
                .append(COLUMN_STIMESTAMP).append(", ")
                .append(COLUMN_SSUMMARY).append(", ")
                .append(COLUMN_SMSG).append(")")
                .append(" values (?, ?, ?, ?, ?, ?, ?)").toString();
        
        jdbcTemplate.update(new PreparedStatementCreator() 
        {
            public PreparedStatement createPreparedStatement(Connection connection) throws SQLException 
            {
                PreparedStatement ps = connection.prepareStatement(query,new String[] {COLUMN_ID});
                ps.setString(1, dto.getCorrid());
                ps.setString(2, dto.getUserid());
                ps.setString(3, dto.getSessionid());
                ps.setString(4, dto.getName());
                ps.setLong(5, dto.getSendTimestamp());
                ps.setString(6, dto.getSendSummary());
                ps.setString(7, dto.getSendMsg());
                return ps;
            }
        }, keyHolder);
        
        // Returns the generated key as an int, the same id that get accepts later.
        return keyHolder.getKey().intValue();
    }
    

    /**
     * update the row containing the corrId received
     */
    public void updateSendWithReceive(DbMsgLogDto dto) {
        
        // Values follow the placeholder order, with corrid last for the WHERE clause. Every row
        // with that corrid is updated; if none matches, nothing changes and no error arises,
        // because the update count is ignored.
        Object[] params = new Object[] { dto.getReceiveTimestamp(), dto.getReceiveSummary(), dto.getReceiveMsg(), dto.getCorrid() };
           
        jdbcTemplate.update(new StringBuilder("UPDATE ")
                .append(tableMsgLog).append(" SET ")
                .append(COLUMN_RTIMESTAMP).append(" = ?, ")
                .append(COLUMN_RSUMMARY).append(" = ?, ")
                .append(COLUMN_RMSG).append(" = ? WHERE ")
                .append(COLUMN_CORRID).append(" = ?").toString(), params);
    }

    public int countTransactions(){
        // count(id) counts rows with a non-null id over the whole table, with no time filter.
        return jdbcTemplate.queryForInt(new StringBuilder("SELECT count(")
            .append(COLUMN_ID)
            .append(") FROM ").append(tableMsgLog).toString());         
    }
    
    /**
     * The date is formatted in the JVM's default time zone, while the midnight it names is read by
     * the database in its session zone.
     */
    public int countDayTransactions(Date date){
        
        // stimestamp is in milliseconds, hence unix_timestamp(...) * 1000. unix_timestamp of a
        // "yyyy-MM-dd" string is midnight in the database session's time zone. The day includes
        // its own midnight and excludes the next one.
        String query =  new StringBuilder("SELECT count(*) FROM ").append(tableMsgLog)     
            .append(" WHERE (").append(COLUMN_STIMESTAMP).append(" >= (unix_timestamp('").append(DATE_FORMAT.get().format(date)).append("') * 1000)) ")
            .append("AND (").append(COLUMN_STIMESTAMP).append(" < (unix_timestamp('").append(DATE_FORMAT.get().format(tomorrow(date).getTime())).append("') * 1000))").toString();
               
        return jdbcTemplate.queryForInt(query);    
    }
    
    /**
     * Adds one calendar day in the JVM default zone. Calendar rolls over month and year, so the
     * last day of a month becomes the first day of the next.
     */
    private Calendar tomorrow(Date date){
        
        Calendar dayLater = Calendar.getInstance();
        dayLater.setTime(date);
        dayLater.add(Calendar.DAY_OF_YEAR, 1);
        
        return dayLater;      
    }
    

    public void dailyBackup(String filename, Date date){
        
        // Uses the same half-open day window as countDayTransactions. INTO OUTFILE makes the MySQL
        // server write the file on its own host, and MySQL refuses to overwrite a file that
        // already exists.
        String query =  new StringBuilder("SELECT * INTO OUTFILE '").append(filename).append("' FROM ").append(tableMsgLog)
            .append(" WHERE ").append(COLUMN_STIMESTAMP).append(" >= (unix_timestamp('").append(DATE_FORMAT.get().format(date)).append("') * 1000) ")
            .append(" AND (").append(COLUMN_STIMESTAMP).append(" < (unix_timestamp('").append(DATE_FORMAT.get().format(tomorrow(date).getTime())).append("') * 1000))").toString();
        
        jdbcTemplate.execute(query); 
    }
    
    public void fullBackup(String filename){
       
        // Exports every row of the table with no time filter, under the same OUTFILE rules as
        // dailyBackup.
        String query =  new StringBuilder("SELECT * INTO OUTFILE '").append(filename).append("' FROM ").append(tableMsgLog).toString();
           
        jdbcTemplate.execute(query);   
    }

    
    public List<String> countAllTransactionsByDay(){
        
        // Seconds come from stimestamp/1000, and from_unixtime uses the session time zone to pick
        // the day. There is no ORDER BY, so the query does not fix the order of days.
        String query = new StringBuilder("SELECT DATE(from_unixtime(")
            .append(COLUMN_STIMESTAMP).append("/1000)), count(*) FROM ").append(tableMsgLog).append(" group by DATE(from_unixtime(")
            .append(COLUMN_STIMESTAMP).append("/1000))").toString();
        
        return jdbcTemplate.query(query, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

                // Each row becomes "day<TAB>count", for example a day with 42 rows gives its date,
                // a tab, then 42.
                StringBuilder sb = new StringBuilder();
                sb.append(rs.getString(1));
                sb.append("\t");
                sb.append(rs.getString(2));

                return sb.toString();
            }
        });
    }

    
    /**
     * optimizes (defragments) the message log table
     */
    public void optimizeTable() {
        
        // NO_WRITE_TO_BINLOG keeps this statement out of the binary log, so replicas reading that
        // log do not repeat it.
        String query = new StringBuilder("OPTIMIZE NO_WRITE_TO_BINLOG TABLE ").append(tableMsgLog).toString();
        jdbcTemplate.execute(query);
    }
}
