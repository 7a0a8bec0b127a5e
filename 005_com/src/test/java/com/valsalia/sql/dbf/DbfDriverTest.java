package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlTypes;
import com.valsalia.concurrent.FileObject;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.Aggregate;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DBF driver from DriverManager on two dBase III files the test writes: the tables and
 * columns come from the files' headers; SQL stops at the parser, whose tables are empty.
 */
public class DbfDriverTest {
    @TempDir
    Path dir;

    /** A dBase III file: header, field descriptors (name, type, length, decimals), records. */
    public static void writeDbf(Path file, String[][] fields, String[][] rows) throws Exception {
        int headerLength = 32 + 32 * fields.length + 1;
        int recordLength = 1;
        for (String[] f : fields) {
            recordLength += Integer.parseInt(f[2]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = new byte[32];
        header[0] = 0x03;
        header[1] = 124;
        header[2] = 12;
        header[3] = 15;
        header[4] = (byte) rows.length;
        header[8] = (byte) headerLength;
        header[9] = (byte) (headerLength >> 8);
        header[10] = (byte) recordLength;
        out.write(header);
        for (String[] f : fields) {
            byte[] d = new byte[32];
            byte[] name = f[0].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, d, 0, name.length);
            d[11] = (byte) f[1].charAt(0);
            d[16] = (byte) Integer.parseInt(f[2]);
            d[17] = (byte) Integer.parseInt(f[3]);
            out.write(d);
        }
        out.write(0x0D);
        for (String[] row : rows) {
            out.write(' ');
            for (int i = 0; i < fields.length; i++) {
                int length = Integer.parseInt(fields[i][2]);
                String cell = String.format(fields[i][1].equals("N") ? "%" + length + "s" : "%-" + length + "s", row[i]);
                out.write(cell.getBytes(StandardCharsets.US_ASCII));
            }
        }
        out.write(0x1A);
        Files.write(file, out.toByteArray());
    }

    @Test
    void opensTheFilesAndReadsTablesAndColumnsFromTheirHeaders() throws Exception {
        writeDbf(dir.resolve("customers.dbf"), new String[][] {{"ID", "N", "5", "0"}, {"NAME", "C", "10", "0"}},
                new String[][] {{"1", "Ann"}, {"2", "Bob"}});
        writeDbf(dir.resolve("orders.dbf"), new String[][] {{"ID", "N", "5", "0"}, {"CUST", "N", "5", "0"},
                {"AMOUNT", "N", "8", "2"}}, new String[][] {{"10", "1", "12.50"}});
        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        String url = "jdbc:dbf:///" + dir.toAbsolutePath();
        Driver driver = DriverManager.getDriver(url);
        assertTrue(driver instanceof DBFDriver);
        assertFalse(driver.acceptsURL("jdbc:paradox:///" + dir.toAbsolutePath()));

        try (Connection connection = DriverManager.getConnection(url)) {
            DatabaseMetaData meta = connection.getMetaData();
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = meta.getTables(null, null, "%", null)) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
                }
            }
            assertEquals(List.of("customers:TABLE", "orders:TABLE"), tables);

            List<String> columns = new ArrayList<>();
            try (ResultSet rs = meta.getColumns(null, null, "customers", "%")) {
                while (rs.next()) {
                    columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("DATA_TYPE"));
                }
            }
            assertEquals(List.of("ID:" + Types.NUMERIC, "NAME:" + Types.VARCHAR), columns);
            try (ResultSet rs = meta.getColumns(null, null, "orders", "AMOUNT")) {
                assertTrue(rs.next());
                assertEquals(2, rs.getInt("DECIMAL_DIGITS"));
            }

            try (Statement st = connection.createStatement()) {
                SQLException stop = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM customers"));
                assertTrue(stop.getMessage().contains("parse"), stop.getMessage());
            }
        }
    }

    @Test
    void refusesADirectoryThatDoesNotExist() throws Exception {
        Class.forName("com.valsalia.sql.dbf.DBFDriver");
        String url = "jdbc:dbf:///" + dir.resolve("missing").toAbsolutePath();
        SQLException refused = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
        assertTrue(refused.getMessage().contains("doesn't exist"), refused.getMessage());
    }

    @Test
    void sortsEqualKeysAndReadsBackWhatTheCodecsWrite() throws Exception {
        Object[] keys = new Object[50000];
        int[] rows = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new String("same");
            rows[i] = i;
        }
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> ArrayUtil.sort(keys, rows, 0, keys.length, null));
        assertEquals(-1, ArrayUtil.compareValues(Long.valueOf(1L << 53), Long.valueOf((1L << 53) + 1), null));

        byte[] two = new byte[2];
        ByteCodec.writeShortBE((short) 0x1234, two, 0);
        assertEquals((short) 0x1234, ByteCodec.readShort(two, 0, 2));
        byte[] packed = ByteCodec.compress("some table data".getBytes(StandardCharsets.ISO_8859_1));
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(SQLException.class,
                () -> ByteCodec.decompress(java.util.Arrays.copyOf(packed, 4))));

        assertEquals("22:30:00", DateUtils.parseSqlTime("10:30 PM", null, null).toString());
    }

    @Test
    void subtotalsSkipNullsAndTellVarianceFromPopulationVariance() throws Exception {
        Object[] values = {1, null, 2, 3};
        assertEquals(2.0, subtotal(1, values).doubleValue(), 1e-9);
        assertEquals(3, subtotal(3, values).intValue());
        assertEquals(1.0, subtotal(10, values).doubleValue(), 1e-9);
        assertEquals(2.0 / 3, subtotal(11, values).doubleValue(), 1e-9);
        assertEquals(2, subtotal(2, new Object[] {1, "x", 2}).intValue());
        Aggregate distinctSum = Aggregate.create("SUM", true, new Object[] {new Object[] {1, 2, 2, null}});
        assertEquals(3, ((Number) distinctSum.getValue(0x80, null)).intValue());
    }

    private static Number subtotal(int function, Object[] values) throws Exception {
        Aggregate aggregate = (Aggregate) ExpressionOps.callFunction("SUBTOTAL", new Object[] {function, values});
        return (Number) aggregate.getValue(0x80, null);
    }

    @Test
    void likeClassesAndBetweenWithBoundsInDescendingOrder() throws Exception {
        assertEquals(Boolean.TRUE, ExprNode.createLike(1071, "b", "[ab]", null, null).getValue(0, null));
        assertEquals(Boolean.TRUE, ExprNode.createLike(1071, "ab", "%[xb]", null, null).getValue(0, null));
        assertEquals(Boolean.TRUE, ExprNode.createLike(1072, "aB", "%[xb]", null, null).getValue(0, null));
        assertEquals(Boolean.TRUE, ((ExprNode) ExprNode.createBetween(5, Boolean.TRUE, 3, 1, null)).getValue(0, null));
        assertEquals(Boolean.TRUE, ((ExprNode) ExprNode.createBetween(2, null, 3, 1, Boolean.TRUE)).getValue(0, null));
    }

    @Test
    void intersectsWithAListThatEndsInTheSentinel() throws Exception {
        ObjectList left = new ObjectList(new Object[] {"a", "b", "c"});
        ObjectList right = new ObjectList(new Object[] {"b", "c", "d"}) {
            public Object getAt(long i) {
                return i < length() ? get3((int) i) : SqlTypes.SENTINEL;
            }
        };
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> left.retainFrom(right, null));
        assertEquals(List.of("b", "c"), List.of(left.toArray()));
    }

    @Test
    void valuesAndAnArrayWithADateInAFlexFileMemoAreReadBackWhole() throws Exception {
        byte[] header = new byte[1024];
        header[7] = 64;
        System.arraycopy("FlexFile3".getBytes(StandardCharsets.US_ASCII), 0, header, 512, 9);
        Path fpt = dir.resolve("notes.fpt");
        Files.write(fpt, header);
        StorageConfig config = new StorageConfig(0, null, null, null);
        FileObject file = new FileObject(fpt.toFile(), config);
        file.setMode(1);
        DbfMemoFile memo = new DbfMemoFile(0xF5, false, file, 0, 64, config);
        DbfColumn column = new DbfColumn(0, 10);
        Object[] value = {java.sql.Date.valueOf("2020-03-04"), 5, (short) 7, 2.5};
        int block = memo.writeLocked(column, value, "ISO-8859-1", 0);
        assertArrayEquals(value, (Object[]) memo.readValue(column, block, 10, "ISO-8859-1"));
        for (int i = 1; i < value.length; i++) {
            assertEquals(value[i], memo.readValue(column, memo.writeLocked(column, value[i], "ISO-8859-1", 0), 10, "ISO-8859-1"));
        }
        memo.close();
    }
}
