package com.valsalia.sql;

import org.junit.jupiter.api.Test;

import java.sql.SQLException;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/** The URL rules the drivers route by: properties after the path, host and port before it. */
class HxttDriverTest {

    @Test
    void splitsUrlIntoPathHostAndProperties() throws SQLException {
        Properties info = new Properties();
        assertEquals("jdbc:dbf://server:4000/data", HxttDriver.parseUrl("jdbc:dbf://server:4000/data?charSet=GBK;lockType=VFP", info));
        assertEquals("GBK", info.getProperty("charSet"));
        assertEquals("VFP", info.getProperty("lockType"));

        assertEquals("data", HxttDriver.parsePath("jdbc:dbf://server:4000/data", "//server:4000/data", info));
        assertEquals("server", info.getProperty("host"));
        assertEquals("4000", info.getProperty("port"));

        Properties local = new Properties();
        assertEquals("data", HxttDriver.parsePath("jdbc:dbf:/data", "/data", local));
        assertEquals("/tmp/data", HxttDriver.parsePath("jdbc:dbf:///tmp/data", "///tmp/data", local));
        assertNull(local.getProperty("host"));

        assertThrows(SQLException.class, () -> HxttDriver.parseUrl("jdbc:dbf:/data?charSet", new Properties()));
    }
}
