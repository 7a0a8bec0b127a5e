package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class TableRegistryTest {

	@Test
	void addsDropsAndFindsTablesByGlobPattern() throws Exception {
		TableRegistry r = new TableRegistry();
		assertEquals(1, r.addTable(false, "ORDERS_2024", "a"));
		assertEquals(1, r.addTable(false, "items", "b"));
		assertEquals(0, r.addTable(true, "Items", "c"));
		assertEquals("b", r.findMatching("it*"));
		assertEquals("a", r.findMatching("ORDERS_20??"));
		assertNull(r.findMatching("ORDERSX2024"));
		assertEquals(1, r.dropTable(false, "ITEMS"));
		assertEquals(0, r.dropTable(true, "ITEMS"));
		assertThrows(SQLException.class, () -> r.dropTable(false, "ITEMS"));
	}
}
