package com.valsalia.sql.paradox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.common.TableName;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParadoxDriverTest {
    @TempDir
    File dir;

    @Test
    void registersForItsUrlPrefixOnly() throws Exception {
        Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
        Driver driver = DriverManager.getDriver("jdbc:paradox:" + dir);
        assertTrue(driver.acceptsURL("jdbc:paradox:/data"));
        assertFalse(driver.acceptsURL("jdbc:dbf:/data"));
        assertNull(driver.connect("jdbc:dbf:" + dir, null));
    }

    @Test
    void connectionListsTheTablesAndColumnsOfItsFiles() throws Exception {
        Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
        Connection connection = DriverManager.getConnection("jdbc:paradox:" + dir);
        ObjectList people = new ObjectList();
        people.add(new ColumnDefinition("ID", Types.INTEGER, 4, 0, 0, null));
        people.add(new ColumnDefinition("NAME", Types.VARCHAR, 20, 0, 1, null));
        ObjectList items = new ObjectList();
        items.add(new ColumnDefinition("CODE", Types.CHAR, 5, 0, 1, null));
        ParadoxDatabaseMetaData files = (ParadoxDatabaseMetaData) connection;
        files.insertRows(false, new TableName(null, "PEOPLE"), people, null);
        files.insertRows(false, new TableName(null, "ITEMS"), items, null);

        DatabaseMetaData meta = connection.getMetaData();
        ResultSet tables = meta.getTables(null, null, "%", null);
        assertTrue(tables.next());
        assertEquals("ITEMS", tables.getString("TABLE_NAME"));
        assertTrue(tables.next());
        assertEquals("PEOPLE", tables.getString("TABLE_NAME"));
        assertFalse(tables.next());

        ResultSet columns = meta.getColumns(null, null, "PEOPLE", "%");
        assertTrue(columns.next());
        assertEquals("ID", columns.getString("COLUMN_NAME"));
        assertEquals(Types.INTEGER, columns.getInt("DATA_TYPE"));
        assertTrue(columns.next());
        assertEquals("NAME", columns.getString("COLUMN_NAME"));
        assertEquals(20, columns.getInt("COLUMN_SIZE"));
        assertFalse(columns.next());

        connection.close();
        assertThrows(SQLException.class, connection::getMetaData);
    }

    @Test
    void keysOfATableShowInItsIndexMetadata() throws Exception {
        Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
        Connection connection = DriverManager.getConnection("jdbc:paradox:" + dir);
        ObjectList people = new ObjectList();
        people.add(new ColumnDefinition("ID", Types.INTEGER, 4, 0, 0, null));
        people.add(new ColumnDefinition("NAME", Types.VARCHAR, 20, 0, 1, null));
        // ID is the primary key, NAME gets a secondary index
        ((ParadoxDatabaseMetaData) connection).insertRows(false, new TableName(null, "PEOPLE"), people,
                new int[][] { { 0 }, { 1 } });

        DatabaseMetaData meta = connection.getMetaData();
        ResultSet keys = meta.getPrimaryKeys(null, null, "PEOPLE");
        assertTrue(keys.next());
        assertEquals("ID", keys.getString("COLUMN_NAME"));
        assertFalse(keys.next());
        ResultSet indexes = meta.getIndexInfo(null, null, "PEOPLE", false, false);
        assertTrue(indexes.next());
        assertEquals("NAME", indexes.getString("COLUMN_NAME"));
        assertFalse(indexes.next());
    }

    @Test
    void aTableIsCreatedBesideAnOldValidityFile() throws Exception {
        Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
        ParadoxDatabaseMetaData connection = (ParadoxDatabaseMetaData) DriverManager.getConnection("jdbc:paradox:" + dir);
        java.nio.file.Files.write(new File(dir, "ITEMS.VAL").toPath(), new byte[] { 0 });
        ObjectList items = new ObjectList();
        items.add(new ColumnDefinition("CODE", Types.CHAR, 5, 0, 1, null));
        connection.insertRows(false, new TableName(null, "ITEMS"), items, null);
        assertTrue(new File(dir, "ITEMS.DB").length() > 0);
    }

    @Test
    void rowsInsertedThroughAKeyedTableAreCountedAndKeptInKeyOrder() throws Exception {
        Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
        ParadoxDatabaseMetaData connection = (ParadoxDatabaseMetaData) DriverManager.getConnection("jdbc:paradox:" + dir);
        ObjectList people = new ObjectList();
        people.add(new ColumnDefinition("ID", Types.INTEGER, 4, 0, 0, null));
        people.add(new ColumnDefinition("NAME", Types.VARCHAR, 40, 0, 1, null));
        TableName name = new TableName(null, "PEOPLE");
        connection.insertRows(false, name, people, new int[][] { { 0 }, null });
        com.valsalia.storage.ConnectionConfig config = connection.getContext();
        ParadoxTableFile table = ParadoxTableFile.openTable(config.fileType, config.root.getChild("PEOPLE.DB"), 1, config);
        table.initialize(config);
        table.ensureIndexes(true, config);
        com.valsalia.sql.SqlConnection transaction = () -> new com.valsalia.sql.Transaction();
        // 300 keys in shuffled order fill several blocks, which the primary index tree splits; a key
        // already there is refused
        for (int i = 0; i < 300; i++)
            table.prepareInsert(transaction, new int[] { 0, 1 }, new Object[] { (i * 7919) % 10007, "n" + i }, 1, null, null);
        assertThrows(SQLException.class, () -> table.prepareInsert(transaction, new int[] { 0, 1 },
                new Object[] { 7919, "again" }, 1, null, null));
        table.release(1, -1);

        assertEquals(300, connection.getRecordCount(
                connection.createTableCursor(new com.valsalia.sql.CursorFactory(connection), config.root.getChild("PEOPLE.DB"), name, 1, 1, false)));
        ParadoxIndex data = ParadoxTableFile.openTable(config.fileType, config.root.getChild("PEOPLE.DB"), 1, config).getDataFile();
        byte[] previous = null;
        int count = 0;
        for (int block = data.header.auxWordA; block != 0; block = data.getBlock(block).next) {
            DataBlock entries = data.getBlock(block);
            for (int i = 0; i < entries.count; i++, count++) {
                byte[] key = java.util.Arrays.copyOfRange(entries.data, 6 + i * entries.entrySize, 10 + i * entries.entrySize);
                assertTrue(previous == null || java.util.Arrays.compareUnsigned(previous, key) < 0);
                previous = key;
            }
        }
        assertEquals(300, count);
        // the smallest key, 0, reads back as 0 (its stored form has the sign bit flipped)
        DataBlock first = data.getBlock(data.header.auxWordA);
        assertEquals(0, ParadoxIndex.readColumn(first.data, 6, data.header.columns[0], 0, null));
    }

    @Test
    void aLongMemoGoesToTheBlobFileAndReadsBack() throws Exception {
        Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
        ParadoxDatabaseMetaData connection = (ParadoxDatabaseMetaData) DriverManager.getConnection("jdbc:paradox:" + dir);
        ObjectList notes = new ObjectList();
        notes.add(new ColumnDefinition("ID", Types.INTEGER, 4, 0, 0, null));
        notes.add(new ColumnDefinition("NOTE", Types.LONGVARCHAR, 20, 0, 1, null));
        connection.insertRows(false, new TableName(null, "NOTES"), notes, null);
        com.valsalia.storage.ConnectionConfig config = connection.getContext();
        ParadoxTableFile table = ParadoxTableFile.openTable(config.fileType, config.root.getChild("NOTES.DB"), 1, config);
        table.initialize(config);
        String memo = "memo ".repeat(1500);
        table.prepareInsert(() -> new com.valsalia.sql.Transaction(), new int[] { 0, 1 }, new Object[] { 1, memo }, 1, null, null);

        DataBlock block = table.getDataFile().getBlock(table.getDataFile().header.auxWordA);
        java.sql.Clob note = (java.sql.Clob) table.decodeField(java.util.Arrays.copyOfRange(block.data, 6, 6 + block.entrySize),
                table.getField(1), 0, null);
        assertEquals(memo, note.getSubString(1, (int) note.length()));
        table.release(1, -1);
    }

    @Test
    void aTableWhoseLoadFailedOpensOnceItsMemoFileIsBack() throws Exception {
        Class.forName("com.valsalia.sql.paradox.ParadoxDriver");
        ParadoxDatabaseMetaData connection = (ParadoxDatabaseMetaData) DriverManager.getConnection("jdbc:paradox:" + dir);
        ObjectList notes = new ObjectList();
        notes.add(new ColumnDefinition("ID", Types.INTEGER, 4, 0, 0, null));
        notes.add(new ColumnDefinition("NOTE", Types.LONGVARCHAR, 20, 0, 1, null));
        TableName name = new TableName(null, "NOTES");
        connection.insertRows(false, name, notes, null);
        com.valsalia.storage.ConnectionConfig config = connection.getContext();
        config.lockTimeout = 1000;
        File memo = new File(dir, "NOTES.MB"), kept = new File(dir, "NOTES.KEEP");
        com.valsalia.sql.CursorFactory cursors = new com.valsalia.sql.CursorFactory(connection);
        assertTrue(memo.renameTo(kept));
        assertThrows(SQLException.class, () -> connection.createTableCursor(cursors, config.root.getChild("NOTES.DB"), name, 1, 1, false));
        assertTrue(kept.renameTo(memo));
        // the failed load left the table unloaded, not loading, so it opens now instead of timing out
        assertEquals(0, connection.getRecordCount(connection.createTableCursor(cursors, config.root.getChild("NOTES.DB"), name, 1, 1, false)));
    }
}
