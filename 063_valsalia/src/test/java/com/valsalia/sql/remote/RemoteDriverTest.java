package com.valsalia.sql.remote;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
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

        // A socket class that can't be loaded gives its slot back, so the 21st try still reports it.
        Properties p = new Properties();
        p.setProperty("serverType", "TCPServer");
        p.setProperty("hxtt.socketclass", "no.such.SocketLayer");
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            for (int i = 0; i < 21; i++) {
                SQLException c = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, p));
                assertTrue(c.getMessage().contains("ClassNotFoundException"), c.getMessage());
            }
        });
    }

    /**
     * The socket server serving a folder on loopback: the remote driver's connection reaches the
     * service by its database, and a statement runs on the server as far as its parser.
     */
    @Test
    void socketServerServesAFolderToTheRemoteDriver() throws Exception {
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
        Class.forName("com.valsalia.sql.text.TextDriver");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String folder = new java.io.File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
        ServerContext server = new ServerContext(port);
        try {
            server.start(server.addService("jdbc:csv:" + folder, "127.0.0.1", port, null, null, new Properties()));
            Properties p = new Properties();
            p.setProperty("serverType", "TCPServer");
            p.setProperty("hxtt.jdbc.subprotocol", "csv");
            try (Connection c = DriverManager.getConnection("jdbc:hxtt:remote://127.0.0.1:" + port + "/" + folder, p)) {
                Statement st = c.createStatement();
                SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from people"));
                assertTrue(e.getMessage().startsWith("Can't parse"), e.getMessage());
            }
        } finally {
            server.close();
        }
    }
}
