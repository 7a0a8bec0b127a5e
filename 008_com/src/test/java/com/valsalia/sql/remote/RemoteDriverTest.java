package com.valsalia.sql.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ValueCodec;
import com.valsalia.sql.HxttXADataSource;
import com.valsalia.sql.server.DatabaseServer;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Path;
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
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The remote driver against the message server on loopback, which serves an H2 database the test writes. */
class RemoteDriverTest {
    @TempDir
    static Path dir;
    static DatabaseServer server;
    static String url;
    static final Properties user = new Properties();

    @BeforeAll
    static void serveTheDatabase() throws Exception {
        String database = "jdbc:h2:" + dir.resolve("sales").toAbsolutePath();
        try (Connection local = DriverManager.getConnection(database, "sa", "");
                Statement st = local.createStatement()) {
            st.execute("CREATE TABLE CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER INT, AMOUNT DECIMAL(10,2))");
            st.execute("INSERT INTO CUSTOMERS VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cid')");
            st.execute("INSERT INTO ORDERS VALUES (10, 1, 12.50), (11, 2, 3.00)");
        }
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        url = "//127.0.0.1:" + port + "/" + database;
        Properties settings = new Properties();
        settings.setProperty("sales", url);
        settings.setProperty("sales_autorun", "true");
        server = new DatabaseServer();
        server.load(settings);
        user.setProperty("user", "sa");
        user.setProperty("password", "");
        Class.forName("com.valsalia.sql.remote.RemoteDriver");
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    @Test
    void readsTheServedTablesAndRunsStatementsThere() throws SQLException {
        try (Connection conn = DriverManager.getConnection(url, user)) {
            assertTrue(conn instanceof SocketDriverConnection);
            DatabaseMetaData meta = conn.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = meta.getTables(null, "PUBLIC", "%", new String[] { "TABLE", "BASE TABLE" })) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            assertEquals(List.of("CUSTOMERS", "ORDERS"), tables);
            try (ResultSet rs = meta.getColumns(null, "PUBLIC", "ORDERS", "%")) {
                assertTrue(rs.next());
                assertEquals("ID", rs.getString("COLUMN_NAME"));
                assertTrue(rs.next());
                assertTrue(rs.next());
                assertEquals("AMOUNT", rs.getString("COLUMN_NAME"));
                assertEquals(Types.DECIMAL, rs.getInt("DATA_TYPE"));
                assertFalse(rs.next());
            }

            Statement st = conn.createStatement();
            assertEquals(1, st.executeUpdate("INSERT INTO CUSTOMERS VALUES (4, 'Dee')"));
            st.setFetchSize(2);
            try (ResultSet rs = st.executeQuery("SELECT NAME FROM CUSTOMERS ORDER BY ID")) {
                List<String> names = new ArrayList<>();
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
                assertEquals(List.of("Ann", "Bob", "Cid", "Dee"), names);
            }
            Statement scroll = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            scroll.setFetchSize(2);
            try (ResultSet rs = scroll.executeQuery("SELECT NAME FROM CUSTOMERS ORDER BY ID")) {
                // the third row is the first of the second block of two
                for (int i = 0; i < 3; i++) {
                    rs.next();
                }
                assertTrue(rs.previous());
                assertEquals("Bob", rs.getString(1));
                assertTrue(rs.last());
                assertEquals(4, rs.getRow());
            }
            PreparedStatement ps = conn.prepareStatement(
                    "SELECT C.NAME, O.AMOUNT FROM ORDERS O JOIN CUSTOMERS C ON C.ID = O.CUSTOMER WHERE O.ID = ?");
            ps.setInt(1, 10);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("Ann", rs.getString("NAME"));
                assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(2));
                // DECIMAL(10,2) shows in ten digits, a sign and a point
                assertEquals(12, rs.getMetaData().getColumnDisplaySize(2));
                assertEquals(10, rs.getMetaData().getPrecision(2));
                assertFalse(rs.next());
            }
            SQLException bad = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM NOWHERE"));
            assertTrue(bad.getMessage().contains("NOWHERE"), bad.getMessage());
            assertThrows(SQLException.class, () -> ps.setInt(2, 1));
        }
    }

    /** An updatable result writes a changed column back on the server. */
    @Test
    void updatesARowThroughAnUpdatableResult() throws SQLException {
        try (Connection conn = DriverManager.getConnection(url, user);
                Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE)) {
            try (ResultSet rs = st.executeQuery("SELECT ID, NAME FROM CUSTOMERS WHERE ID = 3")) {
                assertTrue(rs.next());
                rs.updateString(2, "Cyd");
                rs.updateRow();
                rs.moveToInsertRow();
                rs.updateInt(1, 9);
                rs.updateString(2, "Eve");
                rs.insertRow();
            }
            try (ResultSet rs = st.executeQuery("SELECT NAME FROM CUSTOMERS WHERE ID IN (3, 9) ORDER BY ID")) {
                assertTrue(rs.next());
                assertEquals("Cyd", rs.getString(1));
                assertTrue(rs.next());
                assertEquals("Eve", rs.getString(1));
            }
            st.executeUpdate("DELETE FROM CUSTOMERS WHERE ID = 9");
        }
    }

    @Test
    void refusesUrlsWithoutServerAndDatabasesNoServiceServes() throws SQLException {
        RemoteDriver driver = (RemoteDriver) DriverManager.getDriver(url);
        assertNull(driver.connect("jdbc:h2:mem:local", user));
        String other = url.substring(0, url.indexOf("/jdbc:")) + "/jdbc:h2:mem:other";
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(other, user));
        assertTrue(e.getMessage().contains("No suitable remote service"), e.getMessage());
    }

    /** A server started without a key answers a remote-control token with a refusal. */
    @Test
    void refusesRemoteControlWhenNoKeyIsSet() throws SQLException {
        BinaryBuffer request = new BinaryBuffer();
        ValueCodec.writeValue(request, new byte[8]);
        SQLException e = assertThrows(SQLException.class, () -> server.invokeSecured(16777217, request, null));
        assertTrue(e.getMessage().contains("No right to use remote control"), e.getMessage());
    }

    @Test
    void xaBranchesOverTheRemoteDriverCommitOrRollBackTheirWork() throws Exception {
        try (Connection conn = DriverManager.getConnection(url, user); Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE LEDGER (ID INT PRIMARY KEY, ENTRY VARCHAR(20))");
        }
        XAConnection xa = new HxttXADataSource(url).getXAConnection("sa", "");
        List<String> events = new ArrayList<>();
        xa.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                events.add("closed");
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                events.add(event.getSQLException().getMessage());
            }
        });
        XAResource resource = xa.getXAResource();
        Xid kept = xid(1);
        Xid dropped = xid(2);

        resource.start(kept, XAResource.TMNOFLAGS);
        Connection handle = xa.getConnection();
        assertThrows(SQLException.class, handle::commit);
        assertThrows(SQLException.class, () -> handle.createStatement().executeQuery("SELECT * FROM NOWHERE"));
        assertTrue(events.size() == 1 && events.get(0).contains("NOWHERE"), events.toString());
        assertEquals(1, handle.createStatement().executeUpdate("INSERT INTO LEDGER VALUES (1, 'kept')"));
        resource.end(kept, XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, resource.prepare(kept));
        assertArrayEquals(new Xid[] { kept }, resource.recover(XAResource.TMSTARTRSCAN));
        resource.commit(kept, false);

        resource.start(dropped, XAResource.TMNOFLAGS);
        Connection second = xa.getConnection();
        second.createStatement().executeUpdate("INSERT INTO LEDGER VALUES (2, 'dropped')");
        second.close();
        assertEquals(List.of(events.get(0), "closed"), events);
        resource.end(dropped, XAResource.TMSUCCESS);
        resource.rollback(dropped);
        XAException gone = assertThrows(XAException.class, () -> resource.commit(dropped, true));
        assertEquals(XAException.XAER_NOTA, gone.errorCode);

        // A branch rolled back without end is detached: its work is undone and the next branch can start.
        Xid open = xid(3);
        Xid next = xid(4);
        resource.start(open, XAResource.TMNOFLAGS);
        xa.getConnection().createStatement().executeUpdate("INSERT INTO LEDGER VALUES (3, 'open')");
        resource.rollback(open);
        resource.start(next, XAResource.TMNOFLAGS);
        resource.end(next, XAResource.TMSUCCESS);
        resource.rollback(next);
        xa.close();

        try (Connection conn = DriverManager.getConnection(url, user);
                ResultSet rs = conn.createStatement().executeQuery("SELECT ENTRY FROM LEDGER ORDER BY ID")) {
            assertTrue(rs.next());
            assertEquals("kept", rs.getString(1));
            assertFalse(rs.next());
        }
    }

    private static Xid xid(int id) {
        return new Xid() {
            public int getFormatId() {
                return 1;
            }

            public byte[] getGlobalTransactionId() {
                return new byte[] { (byte) id };
            }

            public byte[] getBranchQualifier() {
                return new byte[] { 1 };
            }
        };
    }
}
