/*
 * Stores mails in two tables: one mail_master row per mail holding sender, recipients, subject,
 * body and send status, and mail_data rows holding attachments that point at the master's
 * generated id and are numbered by seqnr. insertMail writes the master with a generated key and
 * then each data row under that key; findById reads both back through the two row mappers;
 * updateMailStatus records the outcome of a send; deleteBefore removes master rows by creation
 * time. Recipient lists are saved as the text of List.toString and parsed back by toStringList, so
 * the two formats must stay in step. insertMail and updateMailStatus synchronize on the instance;
 * the other methods do not.
 */
package com.fenridex.easy.integration.dbmail;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class DbMail {
	private static final String TABLE_MAIL_MASTER = "mail_master";
	private static final String TABLE_MAIL_DATA = "mail_data";
	
	/**
	 * Used in both tables: it is the master's key and, in mail_data, the link back to that master.
	 */
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_CREATION_TIMESTAMP = "creation_timestamp";
	private static final String COLUMN_UPDATE_TIMESTAMP = "update_timestamp";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_FROM = "recipient_from";
	private static final String COLUMN_TO = "recipient_to";
	private static final String COLUMN_CC = "recipient_cc";
	private static final String COLUMN_BCC = "recipient_bcc";
	private static final String COLUMN_SUBJECT = "subject";
	private static final String COLUMN_BODY = "body";
	private static final String COLUMN_SEND_DURATION = "send_duration";
	private static final String COLUMN_STATUS = "status";
	private static final String COLUMN_EXCEPTION = "exception";

	/**
	 * These three columns exist only in mail_data; seqnr orders the parts of one mail starting at
	 * 1.
	 */
	private static final String COLUMN_SEQNR = "seqnr";
	private static final String COLUMN_FILENAME = "filename";
	private static final String COLUMN_DATA = "data";
	
	/** Data source. */
	private DataSource dataSource;

    /**
     * Builds one attachment DTO per mail_data row; the type column is shared by name with
     * mail_master.
     */
    private static class MailDataRowMapper implements ParameterizedRowMapper<MailDataDto> {
        @Override
        public MailDataDto mapRow(final ResultSet rs, int rowNum) throws SQLException {
            final MailDataDto mailDataDto = new MailDataDto();
            mailDataDto.setId(rs.getInt(COLUMN_ID));
            mailDataDto.setSeqnr(rs.getInt(COLUMN_SEQNR));
            mailDataDto.setFilename(rs.getString(COLUMN_FILENAME));
            
            mailDataDto.setType(rs.getString(COLUMN_TYPE));

            // The bytes are read now: a stream from the result set dies when the query returns.
            final byte[] data = rs.getBytes(COLUMN_DATA);
            // A NULL data column stays null rather than turning into an empty stream.
            mailDataDto.setInputStream(data == null ? null : new ByteArrayInputStream(data));
            return mailDataDto;
        }
    }    
    
    private static class MailMasterRowMapper implements ParameterizedRowMapper<MailMasterDto> {
        @Override
        public MailMasterDto mapRow(final ResultSet rs, int rowNum) throws SQLException {
            final MailMasterDto mailMasterDto = new MailMasterDto();
            mailMasterDto.setId(rs.getInt(COLUMN_ID));
            // getTimestamp returns null for an SQL NULL, and calling getTime on it throws, so both
            // timestamps must be set; insertMail always fills them.
            mailMasterDto.setCreationTime(rs.getTimestamp(COLUMN_CREATION_TIMESTAMP).getTime());
            mailMasterDto.setUpdateTime(rs.getTimestamp(COLUMN_UPDATE_TIMESTAMP).getTime());
            
            mailMasterDto.setType(rs.getString(COLUMN_TYPE));
            mailMasterDto.setFrom(rs.getString(COLUMN_FROM));
            // A NULL recipient column makes toStringList throw NullPointerException in replace.
            mailMasterDto.setTo(toStringList(rs.getString(COLUMN_TO)));
            mailMasterDto.setCc(toStringList(rs.getString(COLUMN_CC)));
            mailMasterDto.setBcc(toStringList(rs.getString(COLUMN_BCC)));
            mailMasterDto.setSubject(rs.getString(COLUMN_SUBJECT));
            mailMasterDto.setBody(rs.getString(COLUMN_BODY));

            mailMasterDto.setSendDuration(rs.getLong(COLUMN_SEND_DURATION));
            mailMasterDto.setStatus(rs.getString(COLUMN_STATUS));
            mailMasterDto.setException(rs.getString(COLUMN_EXCEPTION));
            
            return mailMasterDto;
        }

		/**
		 * Reverses List.toString: "[a, b]" loses its brackets to give "a, b", then splitting on ",
		 * " gives two entries; "[]" becomes "", which split returns as one empty entry, and that
		 * case gives an empty list. Arrays.asList returns a fixed-size list, so callers cannot add
		 * to the non-empty result.
		 */
		private List<String> toStringList(String recipients) {
			String[] split = recipients.replace("[", "").replace("]", "").split(", ");
			if (split.length == 1 && "".equals(split[0])) {
				return new ArrayList<String>();
			} else {
				return Arrays.asList(split);
			}
		}
    }    

    
    /**
     * Constructor.
     * 
     * @param dataSource DataSource
     */
    public DbMail(final DataSource dataSource) {
        this.dataSource = dataSource;
    }
	
	/**
	 * Both queries bind the same id: queryForObject throws if no master row exists, while the data
	 * query may return an empty list.
	 */
	public MailDto findById(final int id) {
		JdbcTemplate sql = new JdbcTemplate(dataSource);
		
		Object params[] = {Integer.valueOf(id)};

		final MailDto mailDto = new MailDto();

		String query = "SELECT * FROM " + TABLE_MAIL_MASTER + 
				" WHERE " + COLUMN_ID + " = ?";    
		// Throws EmptyResultDataAccessException when the id is unknown, so no MailDto with a null
		// master is returned.
		mailDto.setMailMasterDto(sql.queryForObject(query, params, new MailMasterRowMapper()));        

		query = "SELECT * FROM " + TABLE_MAIL_DATA + 
				" WHERE " + COLUMN_ID + " = ?";
		// Rows come back in whatever order the database returns, because the query has no ORDER BY
		// on seqnr.
		mailDto.setMailDataDto(sql.query(query, params, new MailDataRowMapper()));	
		
    	return mailDto;
	}	
	

	/**
	 * The lock serializes inserts and status updates made through this instance only; other DbMail
	 * instances or processes are not held back. Returns the master's generated id.
	 */
	public int insertMail(final MailDto mailDto) throws SQLException {
		synchronized (this) {

			final JdbcTemplate sql = new JdbcTemplate(dataSource);
			// Filled by the update with the key the database generated for the new master row; the
			// data rows and the return value both read it.
			final KeyHolder key = new GeneratedKeyHolder();

			final PreparedStatementCreator preparedStatementCreator = new PreparedStatementCreator() {

				@Override
				public PreparedStatement createPreparedStatement(final Connection con)
				        throws SQLException {
					final String query = "INSERT INTO " + TABLE_MAIL_MASTER + 
							" (" + COLUMN_CREATION_TIMESTAMP + ", " + COLUMN_UPDATE_TIMESTAMP
							+ ", " + COLUMN_TYPE + ", " + COLUMN_FROM + ", " + COLUMN_TO + ", "
							+ COLUMN_CC + ", " + COLUMN_BCC + ", " + COLUMN_SUBJECT + ", " + COLUMN_BODY + ", " + COLUMN_SEND_DURATION
							+ ", " + COLUMN_STATUS + ", " + COLUMN_EXCEPTION
							+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

					// RETURN_GENERATED_KEYS is what lets the key holder receive the new id after
					// the insert.
					final PreparedStatement statement = con.prepareStatement(query,
					        Statement.RETURN_GENERATED_KEYS);
					// The parameter index runs from 1 up to 12, in the same order as the column
					// list.
					int i = 1;

					// Creation and update timestamps start out equal; updateMailStatus later moves
					// only the update timestamp.
					final long creationTime = System.currentTimeMillis();
					statement.setTimestamp(i++, new Timestamp(creationTime));
					statement.setTimestamp(i++, new Timestamp(creationTime));

					statement.setString(i++, mailDto.getMailMasterDto().getType());
					statement.setString(i++, mailDto.getMailMasterDto().getFrom());

					// String.valueOf on a list gives the "[a, b]" form that toStringList parses
					// when the row is read back.
					statement.setString(i++, String.valueOf(mailDto.getMailMasterDto().getTo()));
					statement.setString(i++, String.valueOf(mailDto.getMailMasterDto().getCc()));
					statement.setString(i++, String.valueOf(mailDto.getMailMasterDto().getBcc()));
					
					statement.setString(i++, mailDto.getMailMasterDto().getSubject());
					statement.setString(i++, mailDto.getMailMasterDto().getBody());
					statement.setLong(i++, mailDto.getMailMasterDto().getSendDuration());
					statement.setString(i++, mailDto.getMailMasterDto().getStatus());
					statement.setString(i++, mailDto.getMailMasterDto().getException());

					return statement;
				}

			};

			// Runs the statement built above and stores the generated key in the holder before any
			// data row is written.
			sql.update(preparedStatementCreator, key);
			
			// Attachments are numbered 1, 2, 3 and so on in list order; the post-increment gives
			// the first row 1.
			int sequenceNumber = 1;
			// Each attachment is a separate update call, and this method opens no transaction of
			// its own.
			for (final MailDataDto mailDataDto : mailDto.getMailDataDto()) {
				final String query = "INSERT INTO " + TABLE_MAIL_DATA + 
						" (" + COLUMN_ID + ", " + COLUMN_SEQNR + ", " + COLUMN_FILENAME + ", "
						+ COLUMN_TYPE + ", " + COLUMN_DATA + ") VALUES (?, ?, ?, ?, ?)";
				// key.getKey() is the master's new id, which links every data row to the master
				// just inserted.
				final Object[] params = {key.getKey(), sequenceNumber++, mailDataDto.getFilename(), mailDataDto.getType(), mailDataDto.getInputStream()};
								
				sql.update(query, params);				
			}
			
			// Converts the Number held by the key holder to int for the caller.
			return key.getKey().intValue();
		}
	}

	/**
	 * The comparison is inclusive, so rows created exactly at the cutoff are deleted too; returns
	 * how many master rows were removed.
	 */
	public int deleteBefore(final Timestamp before) {
        final JdbcTemplate sql = new JdbcTemplate(dataSource);
        final Object param[] = {before};
		
		String query = "delete from " + TABLE_MAIL_MASTER + " where " + COLUMN_CREATION_TIMESTAMP + " <= ?";
		
		return sql.update(query, param);
	}
	
	/**
	 * sendTime becomes the update timestamp; an unknown id updates no row and raises no error, and
	 * the exception column is left as it was.
	 */
	public void updateMailStatus(final int id, final String status, final long sendTime, final long sendDuration) throws SQLException {
		synchronized (this) {
			final JdbcTemplate sql = new JdbcTemplate(dataSource);

			final String query = "UPDATE " + TABLE_MAIL_MASTER + " set " + COLUMN_UPDATE_TIMESTAMP+ "= ?, "
									+ COLUMN_SEND_DURATION + "= ?, " + COLUMN_STATUS + "= ? "
									+ "where " + COLUMN_ID + " = ?";
			// The order matches the SET clause and then the WHERE id.
			final Object[] params = {new Timestamp(sendTime), sendDuration, status, id};
			sql.update(query, params);	
		}
	}
}
