package com.valsalia.sql;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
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

    /**
     * A pool of one hands its connection to the next wrapper once the application closes the first,
     * and a wrapper that waits for it gives up when its thread is interrupted.
     */
    @Test
    void poolTakesBackTheConnectionOfAClosedWrapper() throws Exception {
        HxttConnectionPoolDataSource pool = new HxttConnectionPoolDataSource();
        pool.setUrl("jdbc:dbf://" + Files.createTempDirectory("pool").toAbsolutePath());
        Connection first = pool.getConnection(null, null);
        assertTrue(first.getAutoCommit());
        first.close();
        assertFalse(first.isValid(0));
        Connection second = pool.getConnection(null, null);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertTrue(second.getAutoCommit()));
        // A wrapper waiting for the full pool's connection stops when its thread is interrupted.
        Connection third = pool.getConnection(null, null);
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            Thread.currentThread().interrupt();
            assertThrows(SQLException.class, third::getAutoCommit);
            assertTrue(Thread.interrupted());
        });
        second.close();
    }
}
