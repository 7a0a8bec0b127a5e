package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Names stored as * and ? patterns, matched case-insensitively, with literal % and _ kept.
 */
class TableRegistryTest {

	@Test
	void findsTheFirstPatternThatMatches() throws Exception {
		TableRegistry registry = new TableRegistry();
		registry.createTable(false, "ORD?R*", "orders");
		registry.createTable(false, "a_b%", "literal");
		assertEquals("orders", registry.findByPattern("order_lines"));
		assertEquals("orders", registry.findByPattern("Ordur"));
		assertNull(registry.findByPattern("ordr"));
		assertEquals("literal", registry.findByPattern("A_B%"));
		assertNull(registry.findByPattern("axb%"));
		assertNull(registry.findByPattern("a_bc"));
		assertFalse(TableRegistry.matchesLike("ab", "a?b"));
		assertTrue(TableRegistry.matchesLike("", "*"));
	}
}
