package com.valsalia.sql.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.ObjectList;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class ArrayResultSetTest {

    /** A column named by its label, as the metadata rows name theirs. */
    static final class Column extends ColumnInfo {
        private final String name;

        Column(String name, int type, int length) {
            this.name = name;
            setType(type);
            setLength(length);
        }

        @Override
        public String getTypeName() {
            return name;
        }
    }

    private static ArrayResultSet rows() {
        ObjectList rows = new ObjectList();
        rows.add(new Object[] {"ORDERS", Integer.valueOf(3), "12.50"});
        rows.add(new Object[] {"ITEMS", null, "7"});
        return new ArrayResultSet(new ColumnInfo[] {new Column("TABLE_NAME", Types.VARCHAR, 32),
            new Column("ROWS", Types.INTEGER, 4), new Column("TOTAL", Types.NUMERIC, 10)}, rows, null);
    }

    @Test
    void readsRowsByIndexAndLabelThroughTheConversions() throws SQLException {
        ArrayResultSet rs = rows();
        assertThrows(SQLException.class, () -> rs.getString(1), "no current row before next");
        assertTrue(rs.next());
        assertEquals("ORDERS", rs.getString("table_name"));
        assertEquals(3L, rs.getLong(2));
        assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("TOTAL"));
        assertTrue(rs.next());
        assertEquals(0, rs.getInt("ROWS"));
        assertTrue(rs.wasNull());
        assertNull(rs.getObject(2, Integer.class));
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        assertThrows(SQLException.class, () -> rs.findColumn("MISSING"));
    }

    @Test
    void forwardOnlyRefusesScrollingAndScrollableMoves() throws SQLException {
        ArrayResultSet rs = rows();
        assertThrows(SQLException.class, rs::previous);
        rs.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        assertTrue(rs.absolute(-1));
        assertEquals("ITEMS", rs.getString(1));
        assertTrue(rs.isLast());
        assertTrue(rs.first());
        assertEquals(1, rs.getRow());
        assertThrows(SQLException.class, () -> rs.updateString(1, "X"));
        rs.close();
        assertThrows(SQLException.class, rs::next);
    }

    @Test
    void metadataDescribesTheColumns() throws SQLException {
        ResultSetMetaData md = rows().getMetaData();
        assertEquals(3, md.getColumnCount());
        assertEquals("ROWS", md.getColumnName(2));
        assertEquals(Types.INTEGER, md.getColumnType(2));
        assertEquals("java.lang.String", md.getColumnClassName(1));
        assertTrue(md.isSigned(3));
        assertThrows(SQLException.class, () -> md.getColumnName(4));
    }
}
