package com.valsalia.sql.paradox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParadoxDriverTest {
    @TempDir
    File dir;

    @BeforeAll
    static void register() throws Exception {
        Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
    }

    /** CUSTOMER: a Paradox 7 table keyed on ID; ORDERS: a Paradox 3.5 table with one record. */
    private Connection open(Properties properties) throws Exception {
        new ParadoxFiles().field("ID", 22, 4).field("NAME", 1, 20).field("BORN", 2, 4).field("BALANCE", 5, 8)
                .keyFields(1).write(new File(dir, "CUSTOMER.DB"));
        new ParadoxFiles().version(4).field("ORDERNO", 4, 4).field("NOTE", 1, 30).record(new byte[34])
                .write(new File(dir, "ORDERS.DB"));
        return DriverManager.getConnection("jdbc:paradox:" + dir.getPath(), properties);
    }

    private static List<String> strings(ResultSet rs, int column) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next()) {
            values.add(rs.getString(column));
        }
        return values;
    }

    @Test
    void registersForItsPrefixAndRefusesOtherUrls() throws Exception {
        Driver driver = DriverManager.getDriver("jdbc:paradox:/data");
        assertTrue(driver instanceof ParadoxDriver);
        assertFalse(driver.acceptsURL("jdbc:dbf:/data"));
        assertNull(driver.connect("jdbc:dbf:/data", new Properties()));
        assertTrue(new EmbeddedDriver().acceptsURL("jdbc:hxtt:paradox:/data"));
    }

    @Test
    void readsTablesColumnsAndKeysFromTheFiles() throws Exception {
        Connection con = open(new Properties());
        DatabaseMetaData md = con.getMetaData();
        assertEquals(List.of("CUSTOMER", "ORDERS"), strings(md.getTables(null, null, "%", null), 3));
        assertEquals(List.of("ORDERS"), strings(md.getTables(null, null, "ORD%", new String[] { "TABLE" }), 3));
        assertEquals(List.of("CUSTOMER"), strings(md.getTables(null, null, "_USTOMER", null), 3));

        ResultSet rs = md.getColumns(null, null, "CUSTOMER", "%");
        int[] types = { Types.INTEGER, Types.VARCHAR, Types.DATE, 1112 };
        String[] names = { "ID", "NAME", "BORN", "BALANCE" };
        for (int i = 0; i < names.length; i++) {
            assertTrue(rs.next());
            assertEquals(names[i], rs.getString("COLUMN_NAME"));
            assertEquals(types[i], rs.getInt("DATA_TYPE"));
            assertEquals(i + 1, rs.getInt("ORDINAL_POSITION"));
            assertEquals(i == 0 ? "YES" : "NO", rs.getString("IS_AUTOINCREMENT"));
        }
        assertFalse(rs.next());
        rs = md.getColumns(null, null, "ORDERS", "NOTE");
        assertTrue(rs.next());
        assertEquals(30, rs.getInt("COLUMN_SIZE"));
        assertFalse(rs.next());

        assertEquals(List.of("ID"), strings(md.getPrimaryKeys(null, null, "customer"), 4));
        assertEquals(List.of(), strings(md.getPrimaryKeys(null, null, "ORDERS"), 4));
        con.close();
        assertTrue(con.isClosed());
    }

    @Test
    void statementsStopAtTheEmptyParser() throws Exception {
        Connection con = open(new Properties());
        SQLException e = assertThrows(SQLException.class,
                () -> con.createStatement().executeQuery("SELECT * FROM CUSTOMER"));
        assertTrue(e.getMessage().contains("parser"), e.getMessage());
        con.close();
    }

    @Test
    void refusesInconsistentAndEncryptedHeaders() throws Exception {
        Connection con = open(new Properties());
        ParadoxFiles bad = new ParadoxFiles().field("A", 1, 10);
        byte[] header = bad.header();
        header[0] = 12; // record size 12 for a 10-byte field
        bad.write(new File(dir, "BAD.DB"), header);
        SQLException e = assertThrows(SQLException.class, () -> con.getMetaData().getColumns(null, null, "BAD", "%"));
        assertTrue(e.getMessage().contains("inconsistent"), e.getMessage());

        ParadoxFiles locked = new ParadoxFiles().field("A", 1, 10);
        header = locked.header();
        header[92] = 1; // an encryption key
        locked.write(new File(dir, "LOCKED.DB"), header);
        e = assertThrows(SQLException.class, () -> con.getMetaData().getColumns(null, null, "LOCKED", "%"));
        assertTrue(e.getMessage().contains("evaluation package"), e.getMessage());
        con.close();
    }

    @Test
    void registersItsSessionOnceInTheNetDirectory() throws Exception {
        File net = new File(dir, "net");
        net.mkdir();
        Properties properties = new Properties();
        properties.setProperty("NETDIR", net.getPath());
        Connection first = open(properties);
        Connection second = DriverManager.getConnection("jdbc:paradox:" + dir.getPath(), properties);
        byte[] users = Files.readAllBytes(new File(net, "PDOXUSRS.NET").toPath());
        assertEquals(13030, users.length);
        assertEquals(1, users[2]);
        assertEquals("_hxtt_paradox_", new String(users, 14, 14, "US-ASCII"));
        first.close();
        second.close();
    }

    @Test
    void registersAgainOnceTheLastConnectionOfItsNetDirectoryIsGone() throws Exception {
        File net = new File(dir, "net");
        net.mkdir();
        Properties properties = new Properties();
        properties.setProperty("NETDIR", net.getPath());
        Connection first = open(properties);
        first.close();
        WeakReference<Connection> gone = new WeakReference<Connection>(first);
        first = null;
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        File users = new File(net, "PDOXUSRS.NET");
        assertTrue(users.delete());
        DriverManager.getConnection("jdbc:paradox:" + dir.getPath(), properties).close();
        assertEquals(13030, users.length());
    }
}
