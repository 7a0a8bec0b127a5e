package com.valsalia.sql.dbf;

import com.valsalia.sql.server.RMIDriverServer;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The DBF driver registers for "jdbc:dbf:", refuses other URLs, reads host and port from the URL
 * and hands a URL with a host to the RMI driver and its server on loopback. Opening the tables
 * stops at the direct-access driver, which is not in the build until the DBF table engine
 * compiles.
 */
class DBFDriverTest {

    @Test
    void registersAndRoutesThroughTheRemoteDriver() throws Exception {
        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        Driver driver = DriverManager.getDriver("jdbc:dbf:/data");
        assertTrue(driver instanceof DBFDriver);
        assertFalse(driver.acceptsURL("jdbc:hxtt:dbf:/data"));
        assertNull(driver.connect("jdbc:other:/data", new Properties()));
        assertThrows(SQLException.class, () -> driver.getPropertyInfo("jdbc:dbf:", new Properties()));

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String host = System.getProperty("rmi.host", "localhost");
        String url = "jdbc:dbf://" + host + ":" + port + "/data";
        Properties info = new Properties();
        for (DriverPropertyInfo p : driver.getPropertyInfo(url, new Properties()))
            if (p.value != null)
                info.setProperty(p.name, p.value);
        assertEquals(host, info.getProperty("host"));
        assertEquals(String.valueOf(port), info.getProperty("port"));

        Registry registry = RMIDriverServer.start(port);
        try {
            SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
            assertTrue(e.getMessage().contains("DirectAccessDriver"), e.getMessage());
        } finally {
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
