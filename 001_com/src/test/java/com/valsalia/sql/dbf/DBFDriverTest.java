package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DBF driver as a JDBC caller uses it, on .dbf files written here: a dBASE III table and a
 * Visual FoxPro one with binary and nullable fields.
 */
class DBFDriverTest {
    @TempDir
    Path dir;

    /**
     * A DBF file: version byte, then one {name, type, length, decimals, flags} per field, then the
     * records as the text of their fields (binary fields are left zero).
     */
    static void writeDbf(Path file, int version, Object[][] fields, String[][] records) throws Exception {
        boolean foxPro = version == 0x30;
        int headerSize = 32 + 32 * fields.length + 1 + (foxPro ? 263 : 0);
        int recordSize = 1;
        for (Object[] f : fields) {
            recordSize += (Integer) f[2];
        }
        ByteBuffer header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        header.put((byte) version).put((byte) 102).put((byte) 5).put((byte) 17);
        header.putInt(records.length).putShort((short) headerSize).putShort((short) recordSize);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array());
        int position = 1;
        for (Object[] f : fields) {
            ByteBuffer d = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            d.put(((String) f[0]).getBytes(StandardCharsets.US_ASCII));
            d.put(11, (byte) ((String) f[1]).charAt(0)).putInt(12, position);
            d.put(16, (byte) (int) (Integer) f[2]).put(17, (byte) (int) (Integer) f[3]).put(18, (byte) (int) (Integer) f[4]);
            out.write(d.array());
            position += (Integer) f[2];
        }
        out.write(0x0D);
        out.write(new byte[foxPro ? 263 : 0]);
        for (String[] r : records) {
            out.write(' ');
            for (int i = 0; i < fields.length; i++) {
                byte[] value = new byte[(Integer) fields[i][2]];
                if (r[i] != null) {
                    byte[] text = r[i].getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(text, 0, value, 0, text.length);
                }
                out.write(value);
            }
        }
        out.write(0x1A);
        Files.write(file, out.toByteArray());
    }

    @BeforeEach
    void tables() throws Exception {
        writeDbf(dir.resolve("STATIONS.dbf"), 0x03, new Object[][] {
            {"NAME", "C", 20, 0, 0}, {"LATM", "N", 5, 0, 0}, {"ELEV", "N", 7, 1, 0},
            {"ACTIVE", "L", 1, 0, 0}, {"OPENED", "D", 8, 0, 0}},
            new String[][] {{"Cedara              ", " 1772", " 1076.0", "T", "19490301"}});
        // NOTE may be null; its bit sits in the hidden _NullFlags field.
        writeDbf(dir.resolve("visit.DBF"), 0x30, new Object[][] {
            {"ID", "I", 4, 0, 0}, {"AMOUNT", "B", 8, 2, 0}, {"SEEN", "T", 8, 0, 0},
            {"NOTE", "C", 10, 0, 2}, {"_NullFlags", "0", 1, 0, 5}},
            new String[][] {{null, null, null, "first     ", null}});
        Files.writeString(dir.resolve("notes.txt"), "not a table");
        Files.createDirectory(dir.resolve("archive"));
    }

    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }

    @Test
    void jdbcCallerListsTheTablesAndColumnsOfAFolderOfDbfFiles() throws Exception {
        Class.forName("zyh.sql.dbf.DBFDriver");
        String url = "jdbc:DBF:/" + dir;
        assertEquals(DBFDriver.class, DriverManager.getDriver(url).getClass());
        try (Connection c = DriverManager.getConnection(url)) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals(List.of("STATIONS", "visit"), column(md.getTables(null, null, "%", null), "TABLE_NAME").stream().sorted().toList());
            assertEquals(List.of("TABLE"), column(md.getTableTypes(), "TABLE_TYPE"));
            assertEquals(List.of("archive"), column(md.getSchemas(), "TABLE_SCHEM"));

            ResultSet rs = md.getColumns(null, null, "stations", "%");
            int[] types = {Types.CHAR, Types.NUMERIC, Types.NUMERIC, Types.BIT, Types.DATE};
            int[] sizes = {20, 5, 7, 1, 8};
            String[] names = {"NAME", "LATM", "ELEV", "ACTIVE", "OPENED"};
            for (int i = 0; i < names.length; i++) {
                assertTrue(rs.next());
                assertEquals("STATIONS", rs.getString("TABLE_NAME"));
                assertEquals(names[i], rs.getString("COLUMN_NAME"));
                assertEquals(types[i], rs.getInt("DATA_TYPE"));
                assertEquals(sizes[i], rs.getInt("COLUMN_SIZE"));
                assertEquals(i == 2 ? 1 : 0, rs.getInt("DECIMAL_DIGITS"));
                assertEquals(i + 1, rs.getInt("ORDINAL_POSITION"));
                assertEquals(0, rs.getInt("NULLABLE"));
            }
            assertFalse(rs.next());

            rs = md.getColumns(null, null, "VISIT", "%");
            List<String> visit = new ArrayList<>();
            while (rs.next()) {
                visit.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + " " + rs.getString("IS_NULLABLE"));
            }
            assertEquals(List.of("ID INTEGER NO", "AMOUNT DOUBLE NO", "SEEN TIMESTAMP NO", "NOTE CHAR YES"), visit);

            assertEquals(List.of("NAME", "LATM"), column(md.getColumns(null, null, "STATIONS", "_A%"), "COLUMN_NAME"));

            SQLException parserStop = assertThrows(SQLException.class,
                () -> c.createStatement().executeQuery("SELECT NAME FROM STATIONS"));
            assertTrue(parserStop.getMessage().contains("SQL grammar tables of this driver release are empty"), parserStop.getMessage());
        }
    }

    @Test
    void urlsAndFoldersThatCantBeOpenedAreRefused() throws Exception {
        DBFDriver driver = new DBFDriver();
        assertNull(driver.connect("jdbc:odbc:rain", null));
        assertTrue(assertThrows(SQLException.class, () -> driver.connect("jdbc:dbf:rain", null))
            .getMessage().startsWith("Invalid URL"));
        assertTrue(assertThrows(SQLException.class, () -> driver.connect("jdbc:dbf:/" + dir.resolve("missing"), null))
            .getMessage().endsWith("doesn't exist!"));
        assertTrue(assertThrows(SQLException.class, () -> driver.connect("jdbc:dbf:/" + dir.resolve("notes.txt"), null))
            .getMessage().endsWith("isn't a directory!"));
    }

    @Test
    void zapEmptiesATableWithoutMemoOrIndex() throws Exception {
        Path file = dir.resolve("STATIONS.dbf");
        int headerSize = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN).getShort(8);
        DBFTable table = new DBFTable(file.toFile(), 3, null, 0, true, false);
        try {
            assertEquals(1, table.getDataOffset());
        } finally {
            table.release();
        }
        byte[] zapped = Files.readAllBytes(file);
        assertEquals(headerSize + 1, zapped.length);
        assertEquals(0, ByteBuffer.wrap(zapped).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
    }
}
