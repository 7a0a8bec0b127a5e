package com.valsalia.sql.remote;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RemoteDriverTest {

    @Test
    void registersForItsPrefixAndReachesForTheServer() throws Exception {
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
        Driver driver = DriverManager.getDriver("jdbc:hxtt:remote://localhost:1/data");
        assertTrue(driver instanceof RemoteDriver);
        assertFalse(driver.acceptsURL("jdbc:dbf:/data"));

        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                "jdbc:hxtt:remote://localhost:" + closedPort + "/data", new Properties()));
        assertTrue(e.getMessage().startsWith("Failed to connect to remote database"), e.getMessage());
    }
}
