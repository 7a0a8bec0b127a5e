package com.valsalia.sql.rmi;

import com.valsalia.sql.server.RMIDriverServer;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The RMI driver against its server on loopback: the driver registers for "jdbc:hxtt:rmi:",
 * refuses other URLs, finds the server in the registry and has it open the connection. A DBF
 * URL on a folder the server doesn't have stops there, with the server's error brought back to
 * the client; the remote statements, result sets and metadata are run over a database the
 * server opens with H2.
 */
class RemoteAccessDriverTest {

    @Test
    void connectsThroughTheServerOnLoopback() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Registry registry = RMIDriverServer.start(port);
        try {
            Class.forName("com.valsalia.sql.rmi.RemoteAccessDriver");
            Driver driver = DriverManager.getDriver("jdbc:hxtt:rmi:jdbc:dbf:/data");
            assertTrue(driver instanceof RemoteAccessDriver);
            assertFalse(driver.acceptsURL("jdbc:other:/data"));

            Properties info = new Properties();
            info.setProperty("host", System.getProperty("rmi.host", "localhost"));
            info.setProperty("port", String.valueOf(port));
            assertNotNull(((RemoteAccessDriver) driver).getRMIDriver("jdbc:hxtt:rmi:jdbc:dbf:/data", info));
            // without a host the URL is not this driver's to open
            assertNull(driver.connect("jdbc:hxtt:rmi:jdbc:dbf:/data", new Properties()));

            SQLException e = assertThrows(SQLException.class,
                    () -> DriverManager.getConnection("jdbc:hxtt:rmi:jdbc:dbf:/data", info));
            assertNotNull(e.getMessage());

            try (Connection c = DriverManager.getConnection("jdbc:hxtt:rmi:jdbc:h2:mem:rmitest;DB_CLOSE_DELAY=-1", info)) {
                try (Statement s = c.createStatement()) {
                    s.executeUpdate("CREATE TABLE orders (id INT PRIMARY KEY, item VARCHAR(20))");
                    s.executeUpdate("CREATE TABLE items (name VARCHAR(20))");
                }
                try (PreparedStatement p = c.prepareStatement("INSERT INTO orders VALUES (?, ?)")) {
                    p.setInt(1, 7);
                    p.setString(2, "lamp");
                    assertEquals(1, p.executeUpdate());
                }
                try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT id, item FROM orders")) {
                    assertEquals("ITEM", rs.getMetaData().getColumnName(2));
                    assertTrue(rs.next());
                    assertEquals(7, rs.getInt(1));
                    assertEquals("lamp", rs.getString("item"));
                    assertFalse(rs.next());
                }
                DatabaseMetaData md = c.getMetaData();
                int tables = 0;
                try (ResultSet rs = md.getTables(null, null, "%", new String[] {"TABLE"})) {
                    while (rs.next())
                        tables++;
                }
                assertEquals(2, tables);
            }
        } finally {
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
