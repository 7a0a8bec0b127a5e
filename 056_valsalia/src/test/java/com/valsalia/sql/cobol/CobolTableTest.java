package com.valsalia.sql.cobol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.concurrent.FileHandle;
import com.valsalia.global.ParseList;
import com.valsalia.msg.TableReference;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.global.ByteUtil;
import com.valsalia.sql.DbConnection;
import com.valsalia.sql.TableBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CobolTableTest {

    @Test
    void definedTablesAreWrittenAndOpenWithTheirColumns(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.cobol.CobolDriver");
        CobolConnection c = (CobolConnection) DriverManager.getConnection("jdbc:cobol:" + dir);
        for (String name : new String[] {"CUST", "ORDERS"}) {
            ParseList columns = new ParseList();
            columns.add(new ColumnInfo(Types.CHAR, 10, 0, "NAME"));
            columns.add(new ColumnInfo(Types.NUMERIC, 4, 0, "QTY"));
            // the data file and its copybook
            assertEquals(2, c.updateTable(false, new TableReference(name), columns, null));
            assertTrue(Files.isRegularFile(dir.resolve(name + ".cpy")));

            FileHandle file = DbConnection.resolveTableFile(c, c.getEnvironment().rootDirectory,
                    new TableReference(name), c.getExtensions(), true);
            CobolTable t = CobolTable.openTable(0, file, c, 1, c.getEnvironment());
            t.loadTable(1, c.getEnvironment());
            t.loadIndexes(false, c.getEnvironment());
            assertEquals(name + ".dat", t.name);
            assertEquals("NAME", t.layout.flatColumns[0].name2);
            assertEquals("QTY", t.layout.flatColumns[1].name2);
            assertEquals(10, t.layout.flatColumns[0].getLength());
            assertEquals(0, t.findIndexes(51, false).size());
            t.close(1, -1);
            // a table cursor opens on it (CobolTable2), and a table without index files reindexes nothing
            assertEquals(0, c.reindexFile(new TableReference(name), null));
        }
        // dropping a table deletes its data file and copybook
        assertEquals(2, c.purgeTable(false, new TableReference("ORDERS")));
        assertTrue(Files.notExists(dir.resolve("ORDERS.dat")) && Files.notExists(dir.resolve("ORDERS.cpy")));
        c.close();
    }

    @Test
    void aCursorReadsAnRmCobolTablesRecords(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.cobol.CobolDriver");
        CobolConnection c = (CobolConnection) DriverManager.getConnection("jdbc:cobol:" + dir);
        ParseList columns = new ParseList();
        columns.add(new ColumnInfo(Types.CHAR, 10, 0, "NAME"));
        c.updateTable(false, new TableReference("CUST"), columns, null);
        // an RM/COBOL header: signature, record sizes, block size 1024, 3 blocks, 2 records
        byte[] data = new byte[3 * 1024];
        data[1] = 1;
        System.arraycopy("RMKF".getBytes("ISO-8859-1"), 0, data, 6, 4);
        ByteUtil.putInt(10, data, 16, 2);
        ByteUtil.putInt(10, data, 18, 2);
        ByteUtil.putInt(1024, data, 26, 2);
        ByteUtil.putInt(3, data, 42, 4);
        ByteUtil.putInt(2, data, 50, 4);
        // one key field: NAME (offset 0, 10 bytes), indexed, its root an empty leaf in block 2
        data[25] = 1;
        ByteUtil.putInt(10, data, 256 + 2, 2);
        data[256 + 4] = 1;
        ByteUtil.putInt(2, data, 256 + 6, 4);
        data[2048 + 1] = 5;
        ByteUtil.putInt(10, data, 2048 + 6, 2);
        // block 1, a data block: two rows (id, key link, length, bytes), compressed (mode 2): a
        // literal of 5 or 3 bytes, then 5 or 7 spaces
        data[23] = 2;
        data[1024 + 1] = 6;
        byte[][] rows = {{5, 'A', 'L', 'I', 'C', 'E', (byte) 131}, {3, 'B', 'O', 'B', (byte) 133}};
        int at = 1024 + 8;
        for (int r = 0; r < 2; r++) {
            ByteUtil.putInt(r + 1, data, at, 2);
            ByteUtil.putInt(rows[r].length, data, at + 6, 2);
            System.arraycopy(rows[r], 0, data, at + 8, rows[r].length);
            at += 8 + rows[r].length;
        }
        ByteUtil.putInt(at - 1024, data, 1024 + 6, 2);
        // the data file is written from a stream
        Files.delete(dir.resolve("CUST.dat"));
        assertEquals(1, c.loadFromStream(false, new TableReference("CUST"), new java.io.ByteArrayInputStream(data)));
        FileHandle file = DbConnection.resolveTableFile(c, c.getEnvironment().rootDirectory,
                new TableReference("CUST"), c.getExtensions(), true);
        TableBase cursor = c.newTableCursor(null, file, new TableReference("CUST"), 1, 0, false);
        assertEquals(2, cursor.getRowCount(false));
        assertTrue(cursor.next());
        assertEquals("ALICE", cursor.getString(1));
        assertTrue(cursor.next());
        assertEquals("BOB", cursor.getString(1));
        assertFalse(cursor.next());
        // the key field is the table's primary key (listed as 52), on its NAME column
        ParseList keys = ((CobolTable2) cursor).getTableSession().findIndexes(52, false);
        assertEquals(1, keys.size());
        assertEquals("NAME", ((Object[]) keys.get(0))[3]);
        // the metadata lists the key as the table's unique index
        java.sql.ResultSet index = c.getMetaData().getIndexInfo(null, null, "CUST", true, false);
        assertTrue(index.next());
        assertEquals("NAME", index.getString("COLUMN_NAME"));
        assertFalse(index.getBoolean("NON_UNIQUE"));
        // closing the cursor closes the table it opened
        CobolTable table = ((CobolTable2) cursor).getTableSession();
        cursor.close();
        assertEquals(null, table.dataFile);
        c.close();
    }

    /** Defines CUST with an AcuCobol header (type 3, one 512-byte block, records of 10 bytes), one key: NAME, no tree yet. */
    static FileHandle acuCobolTable(Path dir, CobolConnection c) throws Exception {
        ParseList columns = new ParseList();
        columns.add(new ColumnInfo(Types.CHAR, 10, 0, "NAME"));
        c.updateTable(false, new TableReference("CUST"), columns, null);
        byte[] header = new byte[512];
        header[3] = 0x16;
        header[5] = 3;
        header[7] = 1;
        ByteUtil.putInt(512, header, 12, 4);
        ByteUtil.putInt(512, header, 16, 4);
        ByteUtil.putInt(1, header, 52, 4);
        ByteUtil.putInt(10, header, 96, 2);
        ByteUtil.putInt(10, header, 98, 2);
        header[100] = 1;
        header[101] = 1;
        header[165] = 1;
        ByteUtil.putInt(10, header, 168, 2);
        Files.write(dir.resolve("CUST.dat"), header);
        return DbConnection.resolveTableFile(c, c.getEnvironment().rootDirectory,
                new TableReference("CUST"), c.getExtensions(), true);
    }

    @Test
    void aCursorWalksAnAcuCobolTablesRecordsByItsPrimaryKey(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.cobol.CobolDriver");
        CobolConnection c = (CobolConnection) DriverManager.getConnection("jdbc:cobol:" + dir);
        FileHandle file = acuCobolTable(dir, c);
        // the table opens its key's root node; 100 records are written compressed and keyed in
        // falling order, over several data blocks and index pages
        CobolTable t = CobolTable.openTable(0, file, c, 3, c.getEnvironment());
        t.loadTable(3, c.getEnvironment());
        t.loadIndexes(true, c.getEnvironment());
        String names = "100";
        for (int k = 100; k > 0; k--) {
            t.appendRecord(String.format("N%03d      ", k).getBytes("ISO-8859-1"));
            names += String.format(" N%03d", 101 - k);
        }
        t.appendState.writeHeader(t.dataFile, t.indexHandler);
        t.close(3, -1);
        assertEquals(names, rows(c, file));
        // a pack rewrites the live records and their keys, delete-all-rows unkeys them
        assertEquals(100, c.compactFile(false, new TableReference("CUST")));
        assertEquals(names, rows(c, file));
        assertEquals(100, c.deleteTable(false, new TableReference("CUST")));
        assertEquals("0", rows(c, file));
        c.close();
    }

    @Test
    void anAcuCobolTableReadsBackRecordsWithRunsOfZeroBytes(@TempDir Path dir) throws Exception {
        Class.forName("com.valsalia.sql.cobol.CobolDriver");
        CobolConnection c = (CobolConnection) DriverManager.getConnection("jdbc:cobol:" + dir);
        FileHandle file = acuCobolTable(dir, c);
        CobolTable t = CobolTable.openTable(0, file, c, 3, c.getEnvironment());
        t.loadTable(3, c.getEnvironment());
        t.loadIndexes(true, c.getEnvironment());
        // five zero bytes inside a record, and zero bytes up to its end
        byte[][] rows = {{'A', 0, 0, 0, 0, 0, 'B', 'C', 'D', 'E'}, {'B', 'C', 'D', 'E', 'F', 'G', 0, 0, 0, 0}};
        for (byte[] row : rows)
            t.appendRecord(row);
        ParseList records = t.listRecords();
        t.close(3, -1);
        assertEquals(2, records.size());
        for (int i = 0; i < rows.length; i++)
            assertArrayEquals(rows[i], (byte[]) records.get(i));
        c.close();
    }

    private static String rows(CobolConnection c, FileHandle file) throws Exception {
        TableBase cursor = c.newTableCursor(null, file, new TableReference("CUST"), 1, 0, false);
        String rows = String.valueOf(cursor.getRowCount(false));
        while (cursor.next())
            rows += " " + cursor.getString(1);
        cursor.close();
        return rows;
    }
}
