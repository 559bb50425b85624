/*
 * Inserts NACE rows in two languages through DbNace. It reads one row by its full key, reads the
 * French list, then deletes everything.
 */
package com.fenridex.easy.integration.dbnace;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.fenridex.TestDb;

public class DbNaceTest {

    /**
     * The other columns derive from the code: 01 yields digit 010 and old code 88-01, which is
     * exactly what the select call below passes.
     */
    private static DbNaceDto nace(final String code, final String language, final String label) {
        final DbNaceDto dto = new DbNaceDto();
        dto.setNaceCode(code);
        dto.setNaceDigit(code + "0");
        dto.setNace88Code("88-" + code);
        dto.setLanguage(language);
        dto.setLabel(label);
        return dto;
    }

    @Test
    public void storesAndReadsNaceCodes() throws Exception {
        TestDb.clean("nace");
        final DbNace naces = new DbNace(TestDb.dataSource());
        naces.insert(nace("01", "fr", "Culture"));
        naces.insert(nace("02", "fr", "Bois"));
        naces.insert(nace("01", "nl", "Teelt"));

        assertEquals("Culture", naces.select("01", "010", "88-01", "fr").getLabel());
        // Bois comes before Culture although its code is 02, so the list is expected in label
        // order.
        assertEquals("Bois", naces.selectAll("fr").get(0).getLabel());
        assertEquals("Culture", naces.selectAll("fr").get(1).getLabel());
        naces.deleteAll();
        assertEquals(0, naces.selectAll("nl").size());
    }
}
