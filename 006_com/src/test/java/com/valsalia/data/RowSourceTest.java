package com.valsalia.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RowSourceTest {
	@Test
	void aComparisonNodeGivesItsTruthAndAConditionHoldsOnlyWhenTrue() throws Exception {
		assertEquals(Boolean.TRUE, new RowSource(1031, 5, 3).readValue(96, null));
		assertEquals(Boolean.FALSE, new RowSource(1034, 5, 3).readValue(96, null));
		assertNull(new RowSource(1036, null, 3).readValue(96, null));
		assertTrue(RowUtil.matches(new RowSource(1036, "abc", "abc"), 96, null));
		assertFalse(RowUtil.matches(new RowSource(1036, null, "abc"), 96, null));

		RowSource below = new RowSource(1032, 3, 5);
		below.swapOperands();
		assertEquals(5, below.column);
		assertEquals(Boolean.TRUE, below.readValue(96, null));
	}
}
