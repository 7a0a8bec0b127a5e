package com.valsalia.sql.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlafen.global.ObjectHashMap;
import com.valsalia.sql.ColumnDef;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class DbfFieldTest {
    @Test
    void aWideDecimalIsCutToTwentyPlacesAndNamedInUpperCase() throws SQLException {
        DbfField field = new DbfField(Types.DECIMAL, 0);
        ColumnDef col = new ColumnDef("amount", "DECIMAL", Types.DECIMAL, 0, 30, 4);

        DbfField.applySqlType(field, col, false, false, false, false, "ISO-8859-1");

        assertEquals('F', field.dbfType);
        assertEquals(20, field.getLength());
        assertEquals(19, col.getPrecision());
        ObjectHashMap columns = new ObjectHashMap();
        field.register(columns, "ISO-8859-1");
        assertSame(field, columns.get("AMOUNT"));
    }

    @Test
    void anOtherTypeWithAnUnknownNameIsRefused() {
        ColumnDef col = new ColumnDef("shape", "Polygon", Types.OTHER, 0, 0, 0);
        assertThrows(SQLException.class,
                () -> DbfField.applySqlType(new DbfField(Types.OTHER, 0), col, false, false, false, false, null));
    }

    @Test
    void typeLettersOfTheHeaderMapToSqlTypes() {
        assertEquals(Types.CHAR, DbfField.toSqlType((byte) 'C', false, (short) 50));
        assertEquals(Types.VARCHAR, DbfField.toSqlType((byte) 'C', false, (short) 10));
        assertEquals(Types.DOUBLE, DbfField.toSqlType((byte) 'B', false, (short) 8));
        assertEquals(Types.LONGVARBINARY, DbfField.toSqlType((byte) 'B', true, (short) 8));
        assertEquals(-80298029, DbfField.toSqlType((byte) 'Z', false, (short) 1));
    }
}
