package com.dorlafen.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.json.page.PageSetup;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/**
 * JSON nodes written through the shared codec keep registered keys as indexes and come back
 * equal; a registry that adds no key refuses unknown ones.
 */
class SymbolTableTest {

	@Test
	void registeredKeysTravelAsIndexes() throws Exception {
		SymbolTable table = SymbolTable.getInstance();
		NameRegistry names = new NameRegistry(null, 0, false);
		names.setAddMissing(true);
		table.setNames(names);
		try {
			PairList list = new PairList(new ObjectArrayList());
			list.owner = table;
			list.putValueAlways("size", "A4");
			list.putValueAlways("rotate", Integer.valueOf(90));
			assertTrue(list.getPair(0) instanceof IndexValue);

			byte[] bytes = JsonWriter.toBytes(list, table);
			PairList read = (PairList) JsonWriter.readValue(bytes, table);
			assertEquals("A4", read.getValue("size", true));
			assertEquals(Integer.valueOf(90), read.getValue("rotate", true));

			StringBuffer text = new StringBuffer();
			JsonWriter.writeValue(text, read);
			assertEquals("{\"size\":\"A4\",\"rotate\":90}", text.toString());

			names.setAddMissing(false);
			SQLException e = assertThrows(SQLException.class, () -> list.putValueAlways("colour", "red"));
			assertEquals(213249, e.getErrorCode());
		} finally {
			table.setNames(null);
		}
	}

	@Test
	void fieldSetToNullKeepsItsValue() throws Exception {
		PageSetup page = new PageSetup();
		page.setSize("Letter");
		assertTrue(page.setField("size", null, null));
		assertEquals("Letter", page.getSize());
	}
}
