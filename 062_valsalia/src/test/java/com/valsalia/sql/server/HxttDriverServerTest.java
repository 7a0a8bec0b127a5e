package com.valsalia.sql.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.sql.remote.RemoteConnection;
import com.valsalia.sql.remote.b;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class HxttDriverServerTest {
    /** A client on loopback opens a connection of the server's drivers for the product its subprotocol names. */
    @Test
    void servesConnectionsOfItsDriversOverRmi() throws Exception {
        Connection con = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class},
                (p, m, a) -> m.getName().equals("nativeSQL") ? "native " + a[0] : null);
        Driver driver = (Driver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Driver.class},
                (p, m, a) -> switch (m.getName()) {
                    case "acceptsURL" -> ((String) a[0]).startsWith("jdbc:rmitest:");
                    case "connect" -> ((String) a[0]).startsWith("jdbc:rmitest:") ? con : null;
                    case "hashCode" -> 1;
                    case "equals" -> p == a[0];
                    default -> null;
                });
        DriverManager.registerDriver(driver);
        HxttDriverServer server = new HxttDriverServer();
        try {
            b stub = (b) RemoteObject.toStub(server);
            assertTrue(stub.acceptsURL("jdbc:rmitest:a"));
            Properties info = new Properties();
            info.setProperty("hxtt.jdbc.subprotocol", "Excel");
            RemoteConnection rc = stub.connect("jdbc:rmitest:a", info);
            assertEquals("native select 1", rc.nativeSQL("select 1"));
            info.setProperty("hxtt.jdbc.subprotocol", "nosuch");
            assertThrows(SQLException.class, () -> stub.connect("jdbc:rmitest:a", info));
            assertThrows(RemoteException.class, () -> stub.connect("jdbc:rmitest:a", new Properties()));
        } finally {
            UnicastRemoteObject.unexportObject(server, true);
            DriverManager.deregisterDriver(driver);
        }
    }
}
