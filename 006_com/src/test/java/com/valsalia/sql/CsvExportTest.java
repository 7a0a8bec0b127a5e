package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The comment option of a CSV export: its text is written as is, and its line breaks are counted.
 */
class CsvExportTest {

	@Test
	void commentLineBreaksAreCounted() throws Exception {
		int[] lines = new int[1];
		assertEquals("a\nb\r\nc", ColumnKeys.expandSeparators(lines, "\r\n", "a\nb\r\nc", null));
		assertEquals(2, lines[0]);
	}
}
