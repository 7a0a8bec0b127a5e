package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.access.ValueSource;
import org.junit.jupiter.api.Test;

/**
 * A grid of rows and the per-row values its listeners cache: read once per row, read again after
 * the row changes.
 */
class RowGridTest {

	@Test
	void listenerRereadsChangedRowsOnly() throws Exception {
		int[] reads = { 0 };
		ValueSource column = (sqlType, charset) -> "v" + (++reads[0]);
		PageCursor grid = new PageCursor(3, 2);
		RowData data = new RowData(column, grid);
		grid.listeners = new RowData[] { data };

		grid.position = 1;
		assertEquals("v1", data.readValue(12, null));
		assertEquals("v1", data.readValue(12, null));
		grid.position = 2;
		assertEquals("v2", data.readValue(12, null));

		grid.setRow(1, new Object[] { "a", "b" });
		grid.position = 1;
		assertEquals("v3", data.readValue(12, null));
		grid.position = 2;
		assertEquals("v2", data.readValue(12, null));
		assertEquals(3, reads[0]);
	}
}
