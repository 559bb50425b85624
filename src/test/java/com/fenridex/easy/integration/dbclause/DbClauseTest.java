/*
 * Exercises DbClause on the clauses table, emptied before each test: insert and batchInsert inside
 * an explicit transaction, reading by language and by name, and deleting one language or all rows.
 */
package com.fenridex.easy.integration.dbclause;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

import com.fenridex.TestDb;

public class DbClauseTest {
    private DbClause clauses;

    @Before
    public void setUp() {
        TestDb.clean("clauses");
        clauses = new DbClause(TestDb.dataSource());
    }

    private static DbClauseDto clause(final String name, final String language, final String text) {
        final DbClauseDto dto = new DbClauseDto();
        dto.setName(name);
        dto.setNumber("n" + name);
        dto.setDescription("clause " + name);
        dto.setLanguage(language);
        dto.setText(text);
        return dto;
    }

    @Test
    public void loadsClausesInATransaction() {
        // Both inserts run between startTransaction and commitTransaction, and the counts are read
        // only after the commit.
        final TransactionStatus tx = clauses.startTransaction();
        clauses.insert(clause("41", "fr", "texte 41"));
        clauses.batchInsert(Arrays.asList(clause("41", "nl", "tekst 41"), clause("42", "fr", "texte 42")));
        clauses.commitTransaction(tx);
        // Three rows went in, 41 and 42 in fr and 41 in nl, so fr gives 2.
        assertEquals(2, clauses.selectAll("fr").size());

        // deleteAll with a language leaves the nl row of 41 in place; deleteAll with no argument
        // then clears it too.
        clauses.deleteAll("fr");
        assertEquals(0, clauses.selectAll("fr").size());
        assertEquals(1, clauses.selectAll("nl").size());
        clauses.deleteAll();
        assertEquals(0, clauses.selectAll("nl").size());
    }

    @Test
    public void readsClauses() {
        clauses.insert(clause("41", "fr", "texte 41"));
        clauses.insert(clause("41", "nl", "tekst 41"));

        assertEquals("tekst 41", clauses.selectAll("nl").get(0).getText());
        // select takes the name and then the language. Clause 41 exists in fr and nl, and the fr
        // text, number and description come back.
        final DbClauseDto read = clauses.select("41", "fr");
        assertEquals("texte 41", read.getText());
        assertEquals("n41", read.getNumber());
        assertEquals("clause 41", read.getDescription());
    }
}
