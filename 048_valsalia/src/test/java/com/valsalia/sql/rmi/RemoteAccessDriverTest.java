package com.valsalia.sql.rmi;

import com.valsalia.sql.server.RMIDriverServer;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The RMI driver against its server on loopback: the driver registers for "jdbc:hxtt:rmi:",
 * refuses other URLs, finds the server in the registry and has it open the connection. The
 * server has no DBF driver in this build (the DBF table engine does not compile yet), so the
 * connection stops there, with the server's error brought back to the client.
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
            assertTrue(e.getMessage().contains("jdbc:dbf:/data"), e.getMessage());
        } finally {
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
