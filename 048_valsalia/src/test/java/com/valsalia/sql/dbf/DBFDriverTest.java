package com.valsalia.sql.dbf;

import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.sql.server.RMIDriverServer;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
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
 * and hands a URL with a host to the RMI driver and its server on loopback; both connections list
 * the tables and columns of the .dbf files the test writes.
 */
class DBFDriverTest {

    /** A dBase III table: one 'C' field of length and one 'N' field of 5 digits, 2 decimals. */
    static void writeTable(File file, String text, String number, int length) throws Exception {
        byte[] header = new byte[32 + 64 + 1];
        header[0] = 0x03;
        header[4] = 1;
        header[8] = (byte) header.length;
        header[10] = (byte) (1 + length + 5);
        System.arraycopy("NAME".getBytes(), 0, header, 32, 4);
        header[43] = 'C';
        header[48] = (byte) length;
        System.arraycopy("AMOUNT".getBytes(), 0, header, 64, 6);
        header[75] = 'N';
        header[80] = 5;
        header[81] = 2;
        header[96] = 0x0D;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            out.write((" " + String.format("%-" + length + "s", text) + String.format("%5s", number)).getBytes());
            out.write(0x1A);
        }
    }

    static void assertTables(Connection conn) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        StringBuilder tables = new StringBuilder();
        try (ResultSet rs = meta.getTables(null, null, "%", null)) {
            while (rs.next())
                tables.append(rs.getString("TABLE_NAME")).append(' ');
        }
        assertEquals("CITY ITEM ", tables.toString().toUpperCase());
        StringBuilder columns = new StringBuilder();
        try (ResultSet rs = meta.getColumns(null, null, "ITEM", "%")) {
            while (rs.next())
                columns.append(rs.getString("COLUMN_NAME")).append(':').append(rs.getInt("COLUMN_SIZE"))
                        .append(rs.getString("IS_GENERATEDCOLUMN")).append(' ');
        }
        assertEquals("NAME:12null AMOUNT:5null ", columns.toString());
        try (ResultSet rs = meta.getTableTypes()) {
            assertTrue(rs.next());
            assertEquals("TABLE", rs.getString(1));
        }
        StringBuilder types = new StringBuilder();
        try (ResultSet rs = meta.getTypeInfo()) {
            while (rs.next())
                if (rs.getString("TYPE_NAME").endsWith("CHAR"))
                    types.append(rs.getString("TYPE_NAME")).append(':').append(rs.getInt("DATA_TYPE")).append(' ');
        }
        assertEquals("CHAR:1 VARCHAR:12 ", types.toString());
    }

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

        File dir = Files.createDirectories(new File("target/dbf" + port).toPath()).toFile();
        writeTable(new File(dir, "item.dbf"), "pen", "1.50", 12);
        writeTable(new File(dir, "city.dbf"), "Oslo", "2.00", 20);
        try (Connection conn = DriverManager.getConnection("jdbc:dbf:/" + dir.getPath())) {
            assertTables(conn);
        }
        Registry registry = RMIDriverServer.start(port);
        try (Connection conn = DriverManager.getConnection("jdbc:dbf://" + host + ":" + port + "/" + dir.getPath())) {
            assertTables(conn);
        } finally {
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    /** A table file cut shorter (as packing does) reads nothing past its new end. */
    @Test
    void truncatedFileReadsNothingPastItsEnd() throws Exception {
        File file = new File(Files.createDirectories(new File("target/dbfcut").toPath()).toFile(), "cut.dbf");
        file.delete();
        ConcurrentFile access = new ConcurrentFile(file, 0, 0, 512);
        access.writeAt(0, new byte[100], 0, 100);
        access.truncate(10);
        assertEquals(10, access.size());
        assertEquals(-1, access.readAt(50, new byte[5], 0, 5));
        access.flush();
    }
}
