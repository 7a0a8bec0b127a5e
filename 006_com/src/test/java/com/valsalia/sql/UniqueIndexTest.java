package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.data.RowSource;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/**
 * The in-memory unique index: keys to rows, duplicates refused for a primary key, lookups by
 * operator, and nothing recorded once it is reset.
 */
class UniqueIndexTest {

	@Test
	void mapsKeysToRowsAndRefusesDuplicatesOfAPrimaryKey() throws Exception {
		UniqueIndex index = new UniqueIndex(4, "orders");
		index.checkDuplicate("a", 3, 0, null);
		index.checkDuplicate("b", 7, 0, null);
		assertEquals(3, index.findRow("a", 0, null));
		assertEquals(0, index.findRow("c", 0, null));
		assertThrows(SQLException.class, () -> index.checkDuplicate("a", 5, 0, null));
		assertEquals(3, index.findRow("a", 0, null));
		index.updateKey("a", 5, 0, null);
		assertEquals(3, index.findRow("a", 0, null));
		assertEquals(4 | 256, index.getFlags());

		Object[] keys = { index.encodeKey("b", 0, null), index.encodeKey("c", 0, null) };
		assertArrayEquals(new int[] { 7 }, index.findMatchingRows(new RowSource(1081, null, null), keys, 0).toArray());
		assertEquals(1, index.findMatchingRows(new RowSource(1035, null, null), keys, 0).size());

		index.deactivate();
		index.checkDuplicate("d", 9, 0, null);
		assertEquals(0, index.findRow("d", 0, null));
		assertEquals(4 | 128, index.getFlags());
	}
}
