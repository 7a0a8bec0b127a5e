package com.valsalia.data.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.sql.driver.DriverEntry;
import com.valsalia.sql.driver.TableFilter;

import org.junit.jupiter.api.Test;

/**
 * The export type's source step takes configs over the text driver, and its target step only
 * configs over an Oracle driver class; a config over another driver is refused when it is saved
 * for the target.
 */
class DriverRegistryTest {

    private static TableFilter config(String name, String driverClass) {
        TableFilter config = new TableFilter();
        config.setName(name);
        DriverEntry entry = new DriverEntry(null, driverClass);
        config.addDriver(entry);
        config.setDriver(entry);
        return config;
    }

    @Test
    void sourceTakesTheTextDriverAndTargetOnlyOracle() {
        DriverRegistry registry = new DriverRegistry();
        ExportOptions csvToOracle = (ExportOptions) registry.getExportTypes().get(0);
        Comparable source = registry.getDriverFilter(csvToOracle, true);
        Comparable target = registry.getDriverFilter(csvToOracle, false);

        TableFilter text = config("csv", "com.valsalia.sql.text.TextDriver");
        TableFilter oracle = config("oracle thin", "oracle.jdbc.OracleDriver");
        TableFilter postgres = config("postgres", "org.postgresql.Driver");
        assertEquals(0, source.compareTo(text));
        assertNotEquals(0, source.compareTo(oracle));
        assertEquals(0, target.compareTo(oracle));
        assertEquals(0, target.compareTo(config("oracle old", "oracle.jdbc.driver.OracleDriver")));
        assertNotEquals(0, target.compareTo(text));

        // The Driver Config window lists only the classes of the known groups.
        assertTrue(TableFilter.isKnownDriver("oracle.jdbc.OracleDriver"));
        assertFalse(TableFilter.isKnownDriver("org.postgresql.Driver"));
        assertNotNull(postgres.save(target));
        assertNull(TableFilter.getConfig("postgres"));
    }
}
