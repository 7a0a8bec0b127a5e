package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorlafen.global.ObjectArrayList;
import org.junit.jupiter.api.Test;

/** The objects a CREATE INDEX statement names, as a statement's description lists them. */
class CreateIndexSqlTest {

	@Test
	void listsItsTableIndexFileAndIndexes() {
		ConnectionProperties table = new ConnectionProperties("Orders");
		ObjectArrayList indexes = new ObjectArrayList();
		indexes.add("ByPlaced");
		ObjectArrayList rows = new ObjectArrayList();
		new CreateIndexSql(null, table, "Orders.idx", null, indexes).writeTo(rows);
		assertEquals(3, rows.size());
		assertArrayEquals(new Object[] { "CREATE INDEX", "TABLE", table, null }, (Object[]) rows.get(0));
		assertArrayEquals(new Object[] { "CREATE INDEX", "INDEX_FILE", "Orders.idx", null }, (Object[]) rows.get(1));
		assertArrayEquals(new Object[] { "CREATE INDEX", "INDEX", "ByPlaced", null }, (Object[]) rows.get(2));
	}
}
