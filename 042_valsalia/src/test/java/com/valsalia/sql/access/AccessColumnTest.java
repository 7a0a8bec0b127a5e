package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import com.valsalia.sql.TypedColumn;

class AccessColumnTest {

	@Test
	void readsAJet4TextColumnHeader() throws Exception {
		byte[] header = { 10, 0, 0, 0, 0, 3, 0, 5, 0, 2, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 100, 0 };
		ColumnDef def = new ColumnDef();
		AccessColumn.readColumnHeader(1, def, header, 0);
		assertEquals(Types.VARCHAR, def.getSqlType());
		assertEquals(3, def.columnNumber);
		assertEquals(5, def.variableOffset);
		assertEquals(2, def.columnIndex);
		assertFalse(def.fixedLength);
		assertTrue(def.textual);
		assertEquals(100, def.getLength());
		AccessColumn column = new AccessColumn(null, 0, null, def, null);
		column.mode = 1;
		assertEquals(50, column.getDisplaySize());
	}

	@Test
	void fitsAColumnToCreateToTheFormat() throws Exception {
		TypedColumn price = new TypedColumn(Types.OTHER, 0, 0, "PRICE");
		price.setTypeName("Currency");
		ColumnDef def = new ColumnDef();
		AccessColumn.applyColumnDef(1, def, price, "T");
		assertEquals(AccessColumn.TYPE_CURRENCY, def.typeCode);
		assertEquals(8, def.getLength());
		assertEquals(4, def.getScale());
		assertEquals("PRICE", def.resolveName(null));

		TypedColumn note = new TypedColumn(Types.VARCHAR, 300, 0, "NOTE");
		note.setLength(300);
		note.lengthInChars = true;
		AccessColumn.applyColumnDef(1, new ColumnDef(), note, "T");
		assertEquals(510, note.getLength());

		TypedColumn jet3 = new TypedColumn(Types.VARCHAR, 300, 0, "NOTE");
		jet3.setLength(300);
		assertThrows(SQLException.class, () -> AccessColumn.applyColumnDef(0, new ColumnDef(), jet3, "T"));

		assertEquals(AccessColumn.TYPE_MEMO, AccessColumn.fromSqlType(Types.CLOB));
		assertEquals(Types.VARBINARY, AccessColumn.toSqlType(AccessColumn.TYPE_CODE_13));
		assertThrows(SQLException.class, () -> AccessColumn.fromSqlType(Types.ARRAY));
	}
}
