package com.valsalia.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class ConnectionConfigTest {

    @Test
    void localUrlNamesTheDriverAndDropsTheTrailingSlash() throws Exception {
        Properties p = new Properties();
        p.setProperty("maxIdleTime", "5000");
        ConnectionConfig c = new ConnectionConfig(3, "jdbc:text:/data/", p, "/data/");
        assertFalse(c.useHost);
        assertEquals("Text//DATA", c.fullUrl);
        assertEquals(1440 * 60 * 1000, c.maxIdleTime);
    }

    @Test
    void hostWithoutServerTypeUsesTheTcpServer() throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "localhost");
        ConnectionConfig c = new ConnectionConfig(3, "jdbc:text://localhost/db", p, "db");
        assertTrue(c.useHost);
        assertEquals(8029, c.port);
        assertEquals(1, c.serverType);
        assertEquals("TCPServer", p.getProperty("serverType"));
        assertEquals("//localhost:8029/TextTCPServer/DB", c.fullUrl);
    }
}
