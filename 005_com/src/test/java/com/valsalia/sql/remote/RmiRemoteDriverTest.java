package com.valsalia.sql.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.msg.ConnectionPool;
import com.valsalia.sql.HxttDataSource;
import com.valsalia.sql.HxttXADataSource;
import com.dorlafen.sql.JdbcDrivers;
import com.valsalia.sql.server.RmiServerService;
import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote driver through the RMI registry on loopback, served by RmiServerService over an H2
 * database the test writes; the DataSource and XADataSource connect through the same URL.
 */
class RmiRemoteDriverTest {
    @TempDir
    static Path dir;
    static Registry registry;
    static ConnectionPool service;
    static String url;
    static final Properties user = new Properties();

    @BeforeAll
    static void serveTheDatabase() throws Exception {
        String database = "jdbc:h2:" + dir.resolve("sales").toAbsolutePath();
        try (Connection local = DriverManager.getConnection(database, "sa", "");
                Statement st = local.createStatement()) {
            st.execute("CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER INT, AMOUNT DECIMAL(10,2))");
            st.execute("INSERT INTO CUSTOMERS VALUES (1, 'Ann'), (2, 'Bob')");
            st.execute("INSERT INTO ORDERS VALUES (10, 1, 12.50)");
        }
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        registry = LocateRegistry.createRegistry(port);
        url = "//127.0.0.1:" + port + "/" + database + "?serverType=RMI";
        // the service the admin's connection table creates for a URL with a host
        service = new RmiServerService(null, 1, 0, 0, JdbcDrivers.connectByUrl(url), null, "sales", false, false, null);
        service.start();
        user.setProperty("user", "sa");
        user.setProperty("password", "");
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
    }

    @AfterAll
    static void stop() throws Exception {
        service.stop();
        UnicastRemoteObject.unexportObject(registry, true);
    }

    @Test
    void readsTheServedTablesAndRunsStatementsThere() throws SQLException {
        try (Connection conn = DriverManager.getConnection(url, user)) {
            assertTrue(conn instanceof RemoteConnection);
            DatabaseMetaData meta = conn.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = meta.getTables(null, "PUBLIC", "%", new String[] { "TABLE", "BASE TABLE" })) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            assertEquals(List.of("CUSTOMERS", "ORDERS"), tables);

            Statement st = conn.createStatement();
            assertEquals(1, st.executeUpdate("INSERT INTO CUSTOMERS VALUES (3, 'Cid')"));
            assertNull(st.getResultSet());
            PreparedStatement ps = conn.prepareStatement(
                    "SELECT C.NAME, O.AMOUNT FROM ORDERS O JOIN CUSTOMERS C ON C.ID = O.CUSTOMER WHERE O.ID = ?");
            ps.setInt(1, 10);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("Ann", rs.getString("NAME"));
                assertEquals(12.5, rs.getDouble(2));
                assertFalse(rs.next());
            }
            PreparedStatement name = conn.prepareStatement("UPDATE CUSTOMERS SET NAME = ? WHERE ID = 3");
            // the stream hands its bytes over in two reads
            name.setAsciiStream(1, new SequenceInputStream(new ByteArrayInputStream("Ci".getBytes()),
                    new ByteArrayInputStream("d2".getBytes())), 4);
            assertEquals(1, name.executeUpdate());
            try (ResultSet rs = st.executeQuery("SELECT NAME FROM CUSTOMERS WHERE ID = 3")) {
                assertTrue(rs.next());
                assertEquals("Cid2", rs.getString(1));
            }
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM CUSTOMERS")) {
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
            }
            assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM NOWHERE"));
        }
    }

    @Test
    void readsABlobOutParameterOfACallableStatement() throws SQLException {
        try (Connection conn = DriverManager.getConnection(url, user);
                CallableStatement call = conn.prepareCall("{? = CALL CAST(? AS BLOB)}")) {
            call.registerOutParameter(1, Types.BLOB);
            call.setBytes(2, new byte[] { 1, 2 });
            call.execute();
            assertArrayEquals(new byte[] { 1, 2 }, call.getBlob(1).getBytes(1, 2));
        }
    }

    @Test
    void readsABlobColumnOfAResultSet() throws SQLException {
        try (Connection conn = DriverManager.getConnection(url, user);
                ResultSet rs = conn.createStatement().executeQuery("SELECT CAST(X'0102' AS BLOB)")) {
            assertTrue(rs.next());
            assertArrayEquals(new byte[] { 1, 2 }, rs.getBlob(1).getBytes(1, 2));
        }
    }

    @Test
    void scrollsBackOverABlockAndCountsTheLastRow() throws SQLException {
        try (Connection conn = DriverManager.getConnection(url, user);
                ResultSet rs = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                        .executeQuery("SELECT X FROM SYSTEM_RANGE(1, 5)")) {
            rs.setFetchSize(2);
            for (int i = 0; i < 3; i++) {
                assertTrue(rs.next());
            }
            assertEquals(3, rs.getInt(1));
            assertTrue(rs.previous());
            assertEquals(2, rs.getInt(1));
            assertTrue(rs.last());
            assertEquals(5, rs.getRow());
        }
    }

    @Test
    void callableStatementKeepsTheRequestedTypeAndConcurrency() throws SQLException {
        try (Connection conn = DriverManager.getConnection(url, user);
                CallableStatement cs = conn.prepareCall("SELECT X FROM SYSTEM_RANGE(1, ?)",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
            assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, cs.getResultSetType());
            assertEquals(ResultSet.CONCUR_UPDATABLE, cs.getResultSetConcurrency());
        }
    }

    @Test
    void refusesUrlsWithoutServerAndDatabasesNoServiceServes() throws SQLException {
        RemoteDriver driver = (RemoteDriver) DriverManager.getDriver(url);
        assertNull(driver.connect("jdbc:h2:mem:local", user));
        String other = url.replace("/sales?", "/other?");
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(other, user));
        assertTrue(e.getMessage().contains("Failed to find remote database"), e.getMessage());
    }

    @Test
    void dataSourceOpensItsUrl() throws SQLException {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl(url);
        try (Connection conn = ds.getConnection("sa", "");
                ResultSet rs = conn.createStatement().executeQuery("SELECT NAME FROM CUSTOMERS WHERE ID = 2")) {
            assertTrue(rs.next());
            assertEquals("Bob", rs.getString(1));
        }
    }

    @Test
    void dataSourceConnectsAsTheUserGivenToGetConnection() throws SQLException {
        HxttDataSource ds = new HxttDataSource();
        ds.setUrl(url);
        ds.setUsername("nobody");
        try (Connection conn = ds.getConnection("sa", "")) {
            assertEquals("SA", conn.getMetaData().getUserName());
        }
    }

    @Test
    void xaDataSourceCommitsOneBranchAndRollsBackAnother() throws Exception {
        HxttXADataSource ds = new HxttXADataSource();
        ds.setUrl(url);
        XAConnection xc = ds.getXAConnection("sa", "");
        XAResource xr = xc.getXAResource();
        Xid kept = xid(1), dropped = xid(2);
        xr.start(kept, XAResource.TMNOFLAGS);
        xc.getConnection().createStatement().executeUpdate("INSERT INTO ORDERS VALUES (20, 2, 1.00)");
        xr.end(kept, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, xr.prepare(kept));
        xr.commit(kept, false);
        xr.start(dropped, XAResource.TMNOFLAGS);
        xc.getConnection().createStatement().executeUpdate("INSERT INTO ORDERS VALUES (21, 2, 2.00)");
        xr.end(dropped, XAResource.TMSUCCESS);
        xr.rollback(dropped);
        xc.close();
        try (Connection conn = DriverManager.getConnection(url, user);
                ResultSet rs = conn.createStatement().executeQuery("SELECT ID FROM ORDERS WHERE ID >= 20")) {
            assertTrue(rs.next());
            assertEquals(20, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void rollbackWithoutEndLetsTheNextBranchStart() throws Exception {
        HxttXADataSource ds = new HxttXADataSource();
        ds.setUrl(url);
        XAConnection xc = ds.getXAConnection("sa", "");
        XAResource xr = xc.getXAResource();
        Xid abandoned = xid(3), next = xid(4);
        xr.start(abandoned, XAResource.TMNOFLAGS);
        xr.rollback(abandoned);
        xr.start(next, XAResource.TMNOFLAGS);
        xr.end(next, XAResource.TMSUCCESS);
        xr.rollback(next);
        xc.close();
    }

    private static Xid xid(int n) {
        return new Xid() {
            public int getFormatId() {
                return 1;
            }

            public byte[] getGlobalTransactionId() {
                return new byte[] { (byte) n };
            }

            public byte[] getBranchQualifier() {
                return new byte[] { 1 };
            }
        };
    }
}
