/*
 * Checks the cascading make, model and type lists and the vehicle lookups of DbVehicle. The data
 * is four febiac rows: three BMW and one AUDI, with one BMW an suv and the rest cars. CARS is the
 * car-type filter passed to the overloads that accept one.
 */
package com.fenridex.easy.integration.dbvehicle;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fenridex.TestDb;

public class DbVehicleTest {
    private static final String[] CARS = {"car"};
    private DbVehicle vehicles;

    @Before
    public void setUp() {
        final JdbcTemplate sql = TestDb.clean("febiac");
        final String insert = "INSERT INTO febiac (make, model, type, power, fueltype, cartype, pva, uniqueid) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        sql.update(insert, "BMW", "320", "320d", "110", "D", "car", "P1", "0000042");
        sql.update(insert, "BMW", "320", "320i", "125", "E", "car", "P2", "0000043");
        sql.update(insert, "BMW", "X5", "X5 3.0", "200", "D", "suv", "P3", "0000044");
        sql.update(insert, "AUDI", "A4", "A4 TDI", "100", "D", "car", "P1", "0000045");
        vehicles = new DbVehicle(TestDb.dataSource());
    }

    private static String types(final List<DbVehicleDto> found) {
        final StringBuilder types = new StringBuilder();
        for (final DbVehicleDto vehicle : found) {
            types.append(vehicle.getType()).append(';');
        }
        return types.toString();
    }

    @Test
    public void listsMakesModelsAndTypes() {
        // Makes and models are expected to come back distinct and sorted. A car-type array narrows
        // them, as suv does here to BMW alone.
        assertEquals(Arrays.asList("AUDI", "BMW"), vehicles.getMakes());
        assertEquals(Arrays.asList("BMW"), vehicles.getMakes(new String[] {"suv"}));
        assertEquals(Arrays.asList("320", "X5"), vehicles.getModels("BMW"));
        assertEquals(Arrays.asList("320"), vehicles.getModels("BMW", CARS));
        assertEquals(Arrays.asList("320d", "320i"), vehicles.getTypes("BMW", "320"));
        assertEquals(0, vehicles.getTypes("BMW", "320", new String[] {"suv"}).size());

        // Null means no filter, giving the three distinct make and model pairs. Each pair is an
        // array holding the make, then the model.
        assertEquals(3, vehicles.getMakeModels(null).size());
        final List<String[]> makeModels = vehicles.getMakeModels(new String[] {"suv", "van"});
        assertEquals(1, makeModels.size());
        assertEquals("BMW", makeModels.get(0)[0]);
        assertEquals("X5", makeModels.get(0)[1]);
    }

    @Test
    public void looksUpVehicles() {
        // Null and empty criteria do not filter, and % as the model acts as a wildcard. The second
        // call therefore returns both diesel BMWs.
        assertEquals("320d;320i;", types(vehicles.lookupVehicles("BMW", "320", null, "", null)));
        assertEquals("320d;X5 3.0;", types(vehicles.lookupVehicles("BMW", "%", null, null, "D")));
        assertEquals("320d;", types(vehicles.lookupVehicles("BMW", "%", null, null, "D", CARS)));
        assertEquals("320i;", types(vehicles.lookupVehicles("BMW", "320", "320i", "125", "E")));

        // Both P1 cars match, and the AUDI row is expected first.
        assertEquals("A4 TDI;320d;", types(vehicles.lookupVehiclesByPvaNumber("P1", CARS)));
        // The stored id is zero-padded to 0000042, yet looking up 42 is expected to find it.
        final List<DbVehicleDto> byId = vehicles.lookupVehicleByUniqueId("42");
        assertEquals("320d;", types(byId));
        assertEquals("110", byId.get(0).getPower());
    }
}
