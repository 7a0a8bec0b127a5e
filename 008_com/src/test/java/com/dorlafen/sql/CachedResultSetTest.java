package com.dorlafen.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.json.JsonObject2;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class CachedResultSetTest {

    @Test
    void aResultSetWrittenAsValueReadsBackRowByRow() throws SQLException {
        ResultColumn[] columns = {
                new ResultColumn(null, 0, "ID", Types.INTEGER, 0, 10, 0, 0, null),
                new ResultColumn(null, 1, "NAME", Types.VARCHAR, 1, 20, 0, 0, null),
                new ResultColumn(null, 2, "PRICE", Types.DECIMAL, 1, 10, 2, 2, null) };
        ObjectArrayList rows = new ObjectArrayList();
        rows.append(new Object[] { 1, "one", new BigDecimal("2.50") });
        rows.append(new Object[] { 2, null, null });
        BinaryBuffer buffer = new BinaryBuffer();
        ValueCodec.writeValue(buffer, new CachedResultSet(columns, rows, "UTF-8"));

        ResultSet rs = (ResultSet) ValueCodec.readValue(buffer.toByteArray());
        assertEquals(3, rs.getMetaData().getColumnCount());
        assertEquals("NAME", rs.getMetaData().getColumnName(2));
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("id"));
        assertEquals("one", rs.getString(2));
        assertEquals(new BigDecimal("2.50"), rs.getBigDecimal("PRICE"));
        assertEquals(2.5, rs.getDouble(3));
        assertTrue(rs.next());
        assertEquals("2", rs.getString(1));
        assertNull(rs.getString("NAME"));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
        assertThrows(SQLException.class, () -> rs.getInt(1));
        assertTrue(rs.absolute(1));
        assertEquals(1, rs.getRow());
        assertThrows(SQLException.class, () -> rs.findColumn("MISSING"));
    }

    @Test
    void aJsonObjectWrittenAsValueReadsBackThroughItsCodec() throws SQLException {
        JsonObject2 object = new JsonObject2();
        object.put("name", "disk");
        object.put("size", 42);
        BinaryBuffer buffer = new BinaryBuffer();
        ValueCodec.writeValue(buffer, object);

        JsonObject2 back = (JsonObject2) ValueCodec.readValue(buffer.toByteArray());
        assertEquals("disk", back.getString("name"));
        assertEquals(42, back.getInt("size"));
    }
}
