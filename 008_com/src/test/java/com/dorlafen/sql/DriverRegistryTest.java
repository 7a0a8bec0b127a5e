package com.dorlafen.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.msg.ConnectionInfo;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DriverRegistryTest {

    @Test
    void readsServerDatabaseAndOptionsFromTheUrl() throws SQLException {
        String url = "jdbc:paradox://localhost:3099/data/sales?lockTimeout=9000;charSet=UTF-8";
        ConnectionInfo info = DriverRegistry.connectWithType(DriverRegistry.indexOfName("Paradox"), url,
                new Properties());

        assertEquals(DriverRegistry.TYPE_PARADOX, info.dbType);
        assertEquals("Paradox", info.typeName);
        assertEquals("localhost", info.host);
        assertEquals("3099", info.port);
        assertEquals("data/sales", info.databasePath);
        assertEquals("9000", info.properties.getProperty("lockTimeout"));
        assertEquals("UTF-8", info.properties.getProperty("charSet"));

        ConnectionInfo local = DriverRegistry.connectWithType(DriverRegistry.TYPE_ACCESS,
                "jdbc:access:/tmp/db.mdb", new Properties());
        assertEquals("tmp/db.mdb", local.databasePath);
        assertEquals(null, local.host);
    }

    @Test
    void refusesBadUrlsAndDriversThatAreNotThere() {
        Properties none = new Properties();
        assertTrue(assertThrows(SQLException.class, () -> DriverRegistry.connectWithType(
                DriverRegistry.TYPE_ACCESS, "jdbc:access://localhost:x/db", none)).getMessage()
                .startsWith("Invalid port number"));
        assertTrue(assertThrows(SQLException.class, () -> DriverRegistry.connectWithType(
                DriverRegistry.TYPE_ACCESS, "jdbc:access:", none)).getMessage()
                .endsWith("without database information"));
        // The Access driver is another release's part, not on this part's class path.
        assertEquals("Failed to load Driver class: com.valsalia.sql.access.AccessDriver", assertThrows(
                SQLException.class, () -> DriverRegistry.connectDriver(DriverRegistry.TYPE_ACCESS,
                        "jdbc:access:/tmp/db.mdb", none)).getMessage());
        // An index outside the table goes to DriverManager, which has no driver for the URL.
        assertThrows(SQLException.class, () -> DriverRegistry.connectDriver(-1, "jdbc:none:x", none));
    }
}
