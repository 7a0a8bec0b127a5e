package com.valsalia.sql.remote;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.valsalia.sql.server.ServerContext;

/** The remote driver as a program loads it: registration, its URLs, and a socket server that isn't there. */
class RemoteDriverTest {
    @Test
    void registersAcceptsItsUrlsAndReportsAMissingServer() throws Exception {
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "jdbc:hxtt:remote://127.0.0.1:" + port + "/data";
        Driver driver = DriverManager.getDriver(url);
        assertInstanceOf(RemoteDriver.class, driver);
        assertTrue(driver.acceptsURL(url));
        assertFalse(driver.acceptsURL("jdbc:other://127.0.0.1/data"));
        assertNull(driver.connect("jdbc:other://127.0.0.1/data", new Properties()));
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, new Properties()));
        assertTrue(e.getMessage().contains("Failed to connect to remote database"), e.getMessage());
    }

    /** The socket server serving a folder on loopback takes the driver's connect request and answers it. */
    @Test
    void socketServerAnswersTheConnectRequest() throws Exception {
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ServerContext server = new ServerContext(port);
        try {
            server.start(server.addService("jdbc:csv:" + System.getProperty("java.io.tmpdir"), "127.0.0.1", port, null, null, new Properties()));
            Properties p = new Properties();
            p.setProperty("serverType", "TCPServer");
            p.setProperty("hxtt.jdbc.subprotocol", "csv");
            SQLException e = assertThrows(SQLException.class,
                    () -> DriverManager.getConnection("jdbc:hxtt:remote://127.0.0.1:" + port + "/data", p));
            assertTrue(e.getMessage().contains("No suitable remote service"), e.getMessage());
        } finally {
            server.close();
        }
    }
}
