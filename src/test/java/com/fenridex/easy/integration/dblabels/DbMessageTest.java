/*
 * Stores two translations of one label key through DbMessage against the test database. It then
 * reads them back twice: once as the whole basename, and once by key, language and country.
 */
package com.fenridex.easy.integration.dblabels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.fenridex.TestDb;

public class DbMessageTest {

    /**
     * Every message built here shares basename labels and key welcome, so the rows differ only in
     * language, country and text.
     */
    private static DbMessageDto message(final String language, final String country, final String text) {
        final DbMessageDto dto = new DbMessageDto();
        dto.setBasename("labels");
        dto.setKey("welcome");
        dto.setLanguage(language);
        dto.setCountry(country);
        dto.setMessage(text);
        return dto;
    }

    @Test
    public void storesAndReadsMessages() {
        TestDb.clean("messages");
        final DbMessage messages = new DbMessage(TestDb.dataSource());
        messages.insert(message("fr", "BE", "Bonjour"));
        messages.insert(message("nl", "BE", "Goedendag"));

        assertEquals(2, messages.getMessages("labels").size());
        final DbMessageDto read = messages.getMessage("welcome", "nl", "BE");
        assertEquals("Goedendag", read.getMessage());
        assertEquals("labels", read.getBasename());
    }
}
