/*
 * Tests DbGarage on six garages and one zipzone row that places zip 1050 in zone 1000; setUp
 * empties both tables and reloads them before each test.
 */
package com.fenridex.easy.integration.dbgarage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenridex.TestDb;

public class DbGarageTest {
    private DbGarage garages;

    @Before
    public void setUp() {
        final JdbcTemplate sql = TestDb.clean("easy_garage", "zipzone");
        final String insert = "INSERT INTO easy_garage (name, make, conventionTypeCode, zip, iban, vatNumber) VALUES (?, ?, ?, ?, ?, ?)";
        sql.update(insert, "A", "BMW", "1", "1000", "BE01", "VAT-A");
        sql.update(insert, "B", "BMW", "0", "1000", "BE02", "VAT-B");
        sql.update(insert, "C", "AUDI", "2", "2000", "BE03", "VAT-C");
        sql.update(insert, "D", "TOUTES MARQUES", "1", "1050", "BE04", "VAT-D");
        sql.update(insert, "E", "BMW", "1", "1050", "BE05", "VAT-E");
        sql.update(insert, "F", "BMW", "1", "9000", "BE06", "VAT-F");
        sql.update("INSERT INTO zipzone (code, zone) VALUES (?, ?)", "1050", "1000");
        garages = new DbGarage(TestDb.dataSource());
    }

    private static List<String> names(final List<?> found) {
        final List<String> names = new ArrayList<String>();
        for (final Object garage : found) {
            names.add(((DbGarageDto) garage).getName());
        }
        return names;
    }

    @Test
    public void listsGaragesAndMakes() {
        assertEquals(6, garages.getGarages().size());
        // B is a BMW garage but is left out; it differs from A only in conventionTypeCode "0" and
        // its own name, IBAN and VAT. D is TOUTES MARQUES, not BMW.
        assertEquals(Arrays.asList("A", "E", "F"), names(garages.getGarages("BMW")));
        final List<DbGarageDto> makes = garages.getMakes();
        // There are three distinct makes, with AUDI first and TOUTES MARQUES last, in alphabetical
        // order.
        assertEquals(3, makes.size());
        assertEquals("AUDI", makes.get(0).getMake());
        assertEquals("TOUTES MARQUES", makes.get(2).getMake());
    }

    @Test
    public void findsGaragesOfAMakeAtTheZipOrInItsZoneThenAllMakes() {
        // For BMW at 1000, A matches the zip and E is in zone 1000 through zipzone; D, TOUTES
        // MARQUES at 1050, comes after them. B ("0"), F (zip 9000) and C (AUDI) are left out.
        assertEquals(Arrays.asList("A", "E", "D"), names(garages.getGaragesWithScorpioLogic("BMW", "1000")));
    }

    @Test
    public void findsAGarageByIbanOrVat() {
        // These lookups find B, which getGarages("BMW") leaves out.
        assertEquals(Arrays.asList("B"), names(garages.getGarageByIBAN("BE02")));
        assertEquals(Arrays.asList("C"), names(garages.getGarageByVAT("VAT-C")));
    }
}
