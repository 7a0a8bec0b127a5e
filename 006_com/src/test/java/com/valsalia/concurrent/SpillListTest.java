package com.valsalia.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class SpillListTest {
	@Test
	void aListPastItsSpillThresholdKeepsItsRowsInOrder() throws Exception {
		ConnectionConfig config = new ConnectionConfig(0, null, new Properties(), "db");
		SpillList list = new SpillList(2, null, config, null);
		for (int i = 0; i < 40; i++)
			list.add(new Object[] { Integer.valueOf(i), "row " + i });
		for (int i = 0; i < 40; i++)
			assertEquals("row " + i, ((Object[]) list.get(i))[1]);
		list.removeRange(0, 10);
		assertEquals(30, list.size());
		assertEquals(10, ((Object[]) list.get(0))[0]);
		list.release();
	}
}
