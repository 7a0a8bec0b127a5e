package com.valsalia.sql.access;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.sql.SqlType;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/**
 * Access column definitions read from their stored bytes and prepared from declared types, and
 * text compression.
 */
class AccessColumnTest {

	@Test
	void readsJet4TextColumnDefinition() throws Exception {
		byte[] def = new byte[30];
		int at = 3;
		def[at] = 0x0a; // text
		def[at + 5] = 7; // column index 7
		def[at + 7] = 5; // variable offset 5
		def[at + 9] = 2; // display order 2
		def[at + 15] = 0x02; // flags: not fixed
		def[at + 16] = 0x01; // nullable
		def[at + 21] = 0x34; // fixed offset 0x1234, little-endian
		def[at + 22] = 0x12;
		def[at + 23] = (byte) 0xFE; // size 510
		def[at + 24] = 0x01;
		Column c = new Column();
		ColumnReader.readColumnDefinition(AccessBase.VERSION_JET4, c, def, at);
		assertEquals(Types.VARCHAR, c.getSqlType());
		assertEquals(0x1234, c.fixedOffset);
		assertEquals(5, c.variableOffset);
		assertFalse(c.fixed);
		assertTrue(c.nullable);
		assertEquals(7, c.columnIndex);
		assertEquals(2, c.sortKey);
		assertEquals(510, c.getLength());
	}

	@Test
	void preparesDeclaredTypes() throws Exception {
		Column text = new Column();
		SqlType varchar = new SqlType(null, 0, "NAME", Types.VARCHAR, 1, 100, 0, 0, null);
		ColumnReader.prepareColumn(AccessBase.VERSION_JET4, text, varchar, "NAME");
		assertEquals(0x0a, text.accessType);
		assertEquals(200, text.getLength()); // two bytes a character
		assertEquals("NAME", text.getStringValue());

		Column money = new Column();
		ColumnReader.prepareColumn(AccessBase.VERSION_JET4, money, new SqlType(null, 0, "M", 1112, 1, 0, 0, 0, null), "M");
		assertEquals(0x05, money.accessType);
		assertEquals(4, money.getScale());
		assertTrue(money.fixed);

		assertThrows(SQLException.class, () -> ColumnReader.prepareColumn(AccessBase.VERSION_JET3, new Column(),
				new SqlType(null, 0, "T", Types.VARCHAR, 1, 300, 0, 0, null), "T"));
	}

	@Test
	void compressesTextThatSavesBytes() {
		Column text = new Column();
		text.nullable = true;
		text.setSqlType(Types.VARCHAR);
		text.setLength(100);
		byte[] packed = AccessBase.encodeColumnChars("Hello".toCharArray(), text);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFE, 'H', 'e', 'l', 'l', 'o' }, packed);
		assertEquals("Hello", AccessBase.decodeValue(packed, true));
		// two characters save nothing: stored as UTF-16LE
		assertArrayEquals(new byte[] { 'A', 0, 'B', 0 }, AccessBase.encodeColumnChars("AB".toCharArray(), text));
	}
}
