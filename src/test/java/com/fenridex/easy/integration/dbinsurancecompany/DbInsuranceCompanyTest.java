/*
 * Tests DbInsuranceCompany on insurance_companies, emptied before each test. It covers loading in
 * a transaction, deleting by row, by baseName and language, and everything, and reading rows
 * through a Locale.
 */
package com.fenridex.easy.integration.dbinsurancecompany;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

import com.fenridex.TestDb;

public class DbInsuranceCompanyTest {
    private DbInsuranceCompany companies;

    @Before
    public void setUp() {
        TestDb.clean("insurance_companies");
        companies = new DbInsuranceCompany(TestDb.dataSource());
    }

    private static DbInsuranceCompanyDto company(final String language, final String oca, final String longName) {
        final DbInsuranceCompanyDto dto = new DbInsuranceCompanyDto();
        dto.setBaseName("companies");
        dto.setLanguage(language);
        dto.setOca(oca);
        dto.setLongName(longName);
        return dto;
    }

    @Test
    public void loadsCompaniesInATransaction() {
        final Locale french = new Locale("fr");
        // insert and batchInsert run inside one transaction, and all reads follow the commit.
        final TransactionStatus tx = companies.startTransaction();
        companies.insert(company("fr", "0097", "AXA Belgium"));
        companies.batchInsert(Arrays.asList(company("fr", "0196", "Ethias"), company("nl", "0097", "AXA Belgium")));
        companies.commitTransaction(tx);
        // fr holds 0097 and 0196, which gives 2; the nl copy of 0097 is not counted.
        assertEquals(2, companies.selectAll("companies", french).size());

        // The DTO passed to delete has longName null, with only baseName, language and oca set,
        // and one fr row goes.
        companies.delete(company("fr", "0196", null));
        assertEquals(1, companies.selectAll("companies", french).size());
        // deleteAll takes the language as a String, while selectAll takes a Locale.
        companies.deleteAll("companies", "nl");
        assertEquals(0, companies.selectAll("companies", new Locale("nl")).size());
        companies.deleteAll();
        assertEquals(0, companies.selectAll("companies", french).size());
    }

    @Test
    public void readsCompaniesByTheLocaleLanguage() {
        final DbInsuranceCompanyDto axa = company("fr", "0097", "AXA Belgium");
        axa.setTakeoverStatus("T");
        axa.setTakeoverDate(new Date(1700000000000L));
        companies.insert(axa);
        companies.insert(company("nl", "0097", "AXA België"));

        // fr_BE and FRANCE both reach the row stored with language "fr", so only the Locale's
        // language is matched here.
        assertEquals(1, companies.selectAll("companies", new Locale("fr", "BE")).size());
        final DbInsuranceCompanyDto read = companies.select("companies", Locale.FRANCE, "0097");
        assertEquals("AXA Belgium", read.getLongName());
        assertEquals("T", read.getTakeoverStatus());
        // The takeover date comes back as the same millisecond value it was stored with.
        assertEquals(1700000000000L, read.getTakeoverDate().getTime());
    }
}
