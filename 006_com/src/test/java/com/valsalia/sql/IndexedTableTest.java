package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/**
 * Lookups in an in-memory table such as the Access system objects: rows by a column's value,
 * narrowed by a second column.
 */
class IndexedTableTest {

	@Test
	void findsRowsByValueAndNarrowsByAnotherColumn() throws Exception {
		ObjectArrayList rows = new ObjectArrayList();
		rows.add(new Object[] { Integer.valueOf(1), "Tables", Integer.valueOf(0) });
		rows.add(new Object[] { Integer.valueOf(2), "Orders", Integer.valueOf(1) });
		rows.add(new Object[] { Integer.valueOf(3), "Orders", Integer.valueOf(5) });
		IndexedTable t = new IndexedTable("MSysObjects", new String[] { "Id", "Name", "ParentId" }, rows, null);

		assertArrayEquals(new int[] { 1, 2 }, t.findRows("name", "Orders"));
		assertEquals(0, t.findRows("Name", "Queries").length);
		assertEquals(Integer.MIN_VALUE, t.findFirstRow("Name", "Queries"));
		assertEquals(0, t.findFirstRow("Name", "Tables"));
		assertEquals(2, t.findRowWhere("Name", "Orders", "ParentId", Integer.valueOf(5)));
		assertEquals(-1, t.findRowWhere("Name", "Orders", "ParentId", Integer.valueOf(9)));
		assertEquals("Orders", t.getString(1, "Name"));
		assertThrows(SQLException.class, () -> t.getInt(0, "Flags"));
	}

	@Test
	void lookupsAfterCreateIndexFindTheSortedRows() throws Exception {
		ObjectArrayList rows = new ObjectArrayList();
		rows.add(new Object[] { Integer.valueOf(2), "Orders" });
		rows.add(new Object[] { Integer.valueOf(1), "Tables" });
		IndexedTable t = new IndexedTable("MSysQueries", new String[] { "Id", "Name" }, rows, null);
		assertEquals(1, t.findFirstRow("Name", "Tables"));
		t.createIndex(new String[] { "Id" });
		assertEquals(0, t.findFirstRow("Name", "Tables"));
	}
}
