/*
 * Round-trips a mail with two PDF attachments through DbMail, then checks status updates and
 * deletion by age. setUp empties mail_master and keeps the JdbcTemplate from TestDb.clean so a
 * test can count mail_data rows directly. Each test starts from insertMail, and the id it returns
 * is the key for findById, updateMailStatus and the deletions.
 */
package com.fenridex.easy.integration.dbmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileCopyUtils;

import com.fenridex.TestDb;

public class DbMailTest {
    private DbMail mails;
    private JdbcTemplate sql;

    @Before
    public void setUp() {
        sql = TestDb.clean("mail_master");
        mails = new DbMail(TestDb.dataSource());
    }

    /**
     * Content travels as an InputStream rather than a byte array, which is why the read-back below
     * copies the stream before comparing bytes.
     */
    private static MailDataDto attachment(final String filename, final byte[] content) {
        final MailDataDto data = new MailDataDto();
        data.setFilename(filename);
        data.setType("application/pdf");
        data.setInputStream(new ByteArrayInputStream(content));
        return data;
    }

    private int insertMail() throws Exception {
        final MailMasterDto master = new MailMasterDto();
        master.setType("offer");
        master.setFrom("office@example.com");
        master.setTo(Arrays.asList("ann@example.com", "bob@example.com"));
        master.setSubject("Your offer");
        master.setBody("Please find your offer attached.");
        master.setStatus("NEW");
        final MailDto mail = new MailDto();
        mail.setMailMasterDto(master);
        // Attachments are added in a fixed order, and the assertions rely on index 1 still being
        // terms.pdf after the round trip.
        mail.getMailDataDto().add(attachment("offer.pdf", new byte[] {1, 2, 3}));
        mail.getMailDataDto().add(attachment("terms.pdf", new byte[] {4, 5}));
        return mails.insertMail(mail);
    }

    @Test
    public void storesAMailWithItsAttachments() throws Exception {
        final MailDto read = mails.findById(insertMail());

        final MailMasterDto master = read.getMailMasterDto();
        assertEquals("office@example.com", master.getFrom());
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), master.getTo());
        // Cc was never set, yet the read mail is expected to return an empty list rather than
        // null.
        assertTrue(master.getCc().isEmpty());
        assertEquals("Please find your offer attached.", master.getBody());
        assertEquals(2, read.getMailDataDto().size());
        assertEquals("terms.pdf", read.getMailDataDto().get(1).getFilename());
        assertArrayEquals(new byte[] {4, 5}, FileCopyUtils.copyToByteArray(read.getMailDataDto().get(1).getInputStream()));
    }

    @Test
    public void updatesTheStatusAndDeletesOlderMails() throws Exception {
        final int id = insertMail();
        final long sendTime = 1700000000000L;
        // The send time passed here is expected to come back as the update time, and 42 as the
        // send duration.
        mails.updateMailStatus(id, "SENT", sendTime, 42);
        final MailMasterDto master = mails.findById(id).getMailMasterDto();
        assertEquals("SENT", master.getStatus());
        assertEquals(42, master.getSendDuration());
        assertEquals(sendTime, master.getUpdateTime());

        // A cutoff equal to the stored time deletes nothing. A cutoff a minute in the future
        // removes the mail, and the count that follows shows its attachment rows go too.
        assertEquals(0, mails.deleteBefore(new Timestamp(sendTime)));
        assertEquals(1, mails.deleteBefore(new Timestamp(System.currentTimeMillis() + 60000)));
        assertEquals(0, sql.queryForInt("SELECT count(*) FROM mail_data"));
    }
}
