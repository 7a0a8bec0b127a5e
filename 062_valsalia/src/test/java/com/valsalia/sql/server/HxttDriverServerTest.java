package com.valsalia.sql.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.sql.remote.RemoteConnection;
import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.b;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class HxttDriverServerTest {
    /** A client on loopback opens a connection of the server's drivers for the product its subprotocol names. */
    @Test
    void servesConnectionsOfItsDriversOverRmi() throws Exception {
        int[] row = {0};
        ResultSetMetaData meta = proxy(ResultSetMetaData.class, (m, a) -> 1);
        ResultSet rs = proxy(ResultSet.class, (m, a) -> switch (m) {
            case "next" -> ++row[0] <= 2;
            case "getMetaData" -> meta;
            case "getObject" -> row[0];
            default -> null;
        });
        Statement st = proxy(Statement.class, (m, a) -> m.equals("executeQuery") ? rs : null);
        PreparedStatement ps = proxy(PreparedStatement.class, (m, a) -> m.equals("executeQuery") ? rs : null);
        Connection con = proxy(Connection.class, (m, a) -> switch (m) {
            case "nativeSQL" -> "native " + a[0];
            case "createStatement" -> st;
            case "prepareStatement" -> ps;
            default -> null;
        });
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
            RemoteResultSet2 result = rc.createStatement().executeQuery("select");
            assertEquals(1, result.getMetaData().getColumnCount());
            assertArrayEquals(new Object[][] {{1}, {2}}, result.getRows(0, 5));
            row[0] = 0;
            assertEquals(2, rc.prepareStatement("select").executeQuery(new byte[0], new byte[0], new Object[0]).getRows(0, 5).length);
            info.setProperty("hxtt.jdbc.subprotocol", "nosuch");
            assertThrows(SQLException.class, () -> stub.connect("jdbc:rmitest:a", info));
            assertThrows(RemoteException.class, () -> stub.connect("jdbc:rmitest:a", new Properties()));
        } finally {
            UnicastRemoteObject.unexportObject(server, true);
            DriverManager.deregisterDriver(driver);
        }
    }

    interface Handler {
        Object call(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                (p, m, a) -> m.getName().equals("hashCode") ? 1 : m.getName().equals("equals") ? p == a[0] : h.call(m.getName(), a));
    }
}
