package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RowCache;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class ColumnInfoTest {

    @Test
    void columnsSurviveTheirByteForm() throws Exception {
        ColumnInfo id = new ColumnInfo(Types.INTEGER, 10, 0, "ID");
        id.setTableName("ID");
        id.setPrimaryKey(true);
        ColumnInfo price = new ColumnInfo(Types.DECIMAL, 10, 2, "PRICE");
        price.setTableName("PRICE");
        price.setDefaultValue(null);
        ObjectArrayList cols = new ObjectArrayList();
        cols.add(id);
        cols.add(price);

        byte[] bytes = ColumnInfo.toBytes(cols);
        RowCache back = ColumnInfo.fromBytes(bytes, 0, bytes.length);

        assertEquals(2, back.size());
        ColumnInfo p = (ColumnInfo) back.get2(1);
        assertEquals("PRICE DECIMAL(10,2)", p.toString());
        assertTrue(p.hasDefaultValue());
        assertNull(p.getDefaultValue());
        assertFalse(((ColumnInfo) back.get2(0)).hasDefaultValue());
        assertThrows(SQLException.class, () -> ColumnInfo.fromBytes(bytes, 0, 3));
        // A default value of a class that is neither the driver's nor a JDK value is refused.
        price.setDefaultValue(new java.io.File("5"));
        byte[] other = ColumnInfo.toBytes(cols);
        assertThrows(SQLException.class, () -> ColumnInfo.fromBytes(other, 0, other.length));
    }

    @Test
    void keyIndexesPutRequestedNamesFirst() throws Exception {
        ObjectArrayList cols = new ObjectArrayList();
        for (String name : new String[] { "A", "B", "C" }) {
            ColumnInfo c = new ColumnInfo(Types.VARCHAR, 5, 0, name);
            c.setTableName(name);
            cols.add(c);
        }
        ((ColumnInfo) cols.get2(0)).setPrimaryKey(true);
        ((ColumnInfo) cols.get2(1)).setUniqueKey(true);
        ObjectArrayList requested = new ObjectArrayList();
        requested.add("c");

        int[][] keys = ColumnInfo.getKeyIndexes(cols, requested);

        assertArrayEquals(new int[] { 2, 0 }, keys[0]);
        assertArrayEquals(new int[] { 1 }, keys[1]);
        requested.add("X");
        assertThrows(SQLException.class, () -> ColumnInfo.getKeyIndexes(cols, requested));
        assertNull(ColumnInfo.getKeyIndexes(new ObjectArrayList(), null));
    }
}
