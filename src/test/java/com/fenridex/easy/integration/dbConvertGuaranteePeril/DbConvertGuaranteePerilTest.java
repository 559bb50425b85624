/*
 * Checks DbConvertGuaranteePeril on four rows of easy_claimreg_guarantee_peril: lookups in each
 * direction stay within the given lob, and deleteAll empties the table.
 */
package com.fenridex.easy.integration.dbConvertGuaranteePeril;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenridex.TestDb;

public class DbConvertGuaranteePerilTest {

    @Test
    public void convertsBetweenGuaranteesAndPerilsOfALineOfBusiness() {
        final JdbcTemplate sql = TestDb.clean("easy_claimreg_guarantee_peril");
        final String insert = "INSERT INTO easy_claimreg_guarantee_peril (lob, guaranteeCode, perilCode) VALUES (?, ?, ?)";
        sql.update(insert, "auto", "G1", "P1");
        sql.update(insert, "auto", "G1", "P2");
        sql.update(insert, "auto", "G2", "P1");
        sql.update(insert, "fire", "G3", "P1");
        final DbConvertGuaranteePeril convert = new DbConvertGuaranteePeril(TestDb.dataSource());

        // Under auto, G1 maps to P1 and P2, and G2's P1 is not mixed in. P1 maps from G1 and G2
        // under auto and from G3 under fire, but only G1 and G2 come back, so lob filters both
        // ways.
        assertEquals(Arrays.asList("P1", "P2"), convert.getPerilsFromGuarantee("auto", "G1"));
        assertEquals(Arrays.asList("G1", "G2"), convert.getGuaranteesFromPerils("auto", "P1"));

        convert.deleteAll();
        assertEquals(0, sql.queryForInt("SELECT count(*) FROM easy_claimreg_guarantee_peril"));
    }
}
