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
}
