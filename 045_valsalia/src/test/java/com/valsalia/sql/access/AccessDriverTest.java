package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.sql.UrlParser;

import java.nio.file.Path;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessDriverTest {

    @Test
    void registersForItsPrefixAndRefusesOtherUrls(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.access.AccessDriver");
        String url = "jdbc:access:///" + dir.resolve("db.mdb");
        Driver driver = DriverManager.getDriver(url);
        assertInstanceOf(AccessDriver.class, driver);
        assertTrue(driver.acceptsURL("JDBC:ACCESS:" + dir.resolve("db.mdb")));
        assertFalse(driver.acceptsURL("jdbc:dbf:" + dir));
        assertNull(driver.connect("jdbc:dbf:" + dir, new Properties()));
    }

    @Test
    void urlGivesPathAndOptions() throws SQLException {
        Properties info = new Properties();
        info.setProperty("password", "x");
        ConnectionConfig context = UrlParser.parse(9, "jdbc:access:///data/db.mdb?charSet=Cp1252&readOnly=true", info);
        assertEquals("/data/db.mdb", context.path);
        assertEquals("Cp1252", context.encoding);
        assertEquals("true", context.properties.getProperty("readOnly"));
        assertEquals("x", context.properties.getProperty("password"));
        assertThrows(SQLException.class, () -> UrlParser.parse(9, "jdbc:access://host:6001/db.mdb", null));
    }
}
