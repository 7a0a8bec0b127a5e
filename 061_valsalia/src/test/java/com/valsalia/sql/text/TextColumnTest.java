package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.sql.ColumnInfo;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class TextColumnTest {

    @Test
    void rowImagesTellNullFromZeroAndRoundDecimals() throws Exception {
        TextColumn n = new TextColumn(new ColumnInfo(Types.INTEGER, 0, 0, "n"), null, null);
        byte[] row = new byte[n.getWidth()];
        TextColumn.encode(row, 0, row.length, n, 0, null);
        assertNull(TextColumn.parseValue(row, 0, row.length, n, 0, null));
        TextColumn.writeObject(row, 0, row.length, n, "0", null);
        assertEquals(0, TextColumn.parseValue(row, 0, row.length, n, 0, null));

        TextColumn d = new TextColumn(new ColumnInfo(Types.DECIMAL, 4, 2, "d"), null, null);
        row = new byte[d.getWidth()];
        TextColumn.writeObject(row, 0, row.length, d, 3.14159, null);
        assertEquals(new BigDecimal("3.14"), TextColumn.parseValue(row, 0, row.length, d, 0, null));
        assertThrows(SQLException.class, () -> TextColumn.writeObject(new byte[5], 0, 5, d, 12345, null));
    }
}
