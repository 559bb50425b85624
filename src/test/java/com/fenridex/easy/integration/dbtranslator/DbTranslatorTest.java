/*
 * Tests DbTranslator, which keeps named mappings in the mappings table and their coded Dutch and
 * French texts in mappingtexts. setUp empties both tables. colours creates the colour/kleur
 * mapping, looks its id up by pv name, then adds texts for R, B and an empty code, so each test
 * starts from that one id.
 */
package com.fenridex.easy.integration.dbtranslator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenridex.TestDb;

public class DbTranslatorTest {
    private JdbcTemplate sql;
    private DbTranslator translator;

    @Before
    public void setUp() {
        sql = TestDb.clean("mappings", "mappingtexts");
        translator = new DbTranslator(TestDb.dataSource());
    }

    private int colours() {
        translator.insertMapping("colour", "kleur");
        final int id = translator.getMappingIdFromName("colour", DbTranslator.COLUMN_PVNAME);
        translator.insertMappingText(id, "R", "rood", "rouge");
        translator.insertMappingText(id, "B", "blauw", "bleu");
        // getPvcodes is expected to list this empty code while getFullTable leaves it out. The
        // result is 3 codes but only 2 table rows.
        translator.insertMappingText(id, "", "leeg", "vide");
        return id;
    }

    @Test
    public void storesMappingsAndFindsThemByNameOrId() {
        final int id = colours();
        assertTrue(id > 0);
        // The same id is expected back whichever column the lookup runs on, pv name or easy name.
        assertEquals(id, translator.getMappingIdFromName("kleur", DbTranslator.COLUMN_EASYNAME));
        assertEquals("kleur", translator.getMappingNameFromId(id, DbTranslator.COLUMN_EASYNAME));
        assertEquals("colour", translator.getPvName(id));
    }

    @Test
    public void readsTheTextsOfAMapping() {
        final int id = colours();
        assertEquals("rouge", translator.getPvtext(id, "R", DbTranslator.COLUMN_PVTEXTFR));
        assertArrayEquals(new String[] {"R", "B", ""}, translator.getPvcodes(id));

        final List<DbTranslatorDto> table = translator.getFullTable(id);
        assertEquals(2, table.size());
        assertEquals("B", table.get(1).getPvCode());
        assertEquals("blauw", table.get(1).getPvTextNl());
        assertEquals("bleu", table.get(1).getPvTextFr());
    }

    @Test
    public void deletesTexts() {
        final int id = colours();
        translator.insertMapping("size", "maat");
        final int size = translator.getMappingIdFromName("size", DbTranslator.COLUMN_PVNAME);
        translator.insertMappingText(size, "L", "groot", "grand");

        // Deleting by pv name is expected to remove only that mapping's texts, leaving the size
        // text. deleteMappingTexts then clears all texts, while both mapping rows stay.
        translator.deleteWithPvName("colour");
        assertEquals(0, translator.getPvcodes(id).length);
        assertEquals(1, translator.getPvcodes(size).length);
        translator.deleteMappingTexts();
        assertEquals(0, sql.queryForInt("SELECT count(*) FROM mappingtexts"));
        assertEquals(2, sql.queryForInt("SELECT count(*) FROM mappings"));
    }

    @Test
    public void noSingleMatchGivesMinusOneOrNull() {
        final int id = colours();
        assertEquals(-1, translator.getMappingIdFromName("unknown", DbTranslator.COLUMN_PVNAME));
        assertNull(translator.getPvtext(id, "X", DbTranslator.COLUMN_PVTEXTFR));

        // A second colour mapping and a second R text make both lookups ambiguous. Ambiguity is
        // expected to give -1 and null, just like no match.
        translator.insertMapping("colour", "tint");
        translator.insertMappingText(id, "R", "rood bis", "rouge bis");
        assertEquals(-1, translator.getMappingIdFromName("colour", DbTranslator.COLUMN_PVNAME));
        assertNull(translator.getPvtext(id, "R", DbTranslator.COLUMN_PVTEXTFR));
    }
}
