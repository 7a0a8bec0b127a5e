package com.dorlafen.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import org.junit.jupiter.api.Test;

/** The engine's object list: set operations over another list end, and a sort of equal values keeps its depth. */
class ObjectArrayListTest {

	private static ObjectArrayList of(Object... values) {
		ObjectArrayList list = new ObjectArrayList();
		for (Object v : values)
			list.append(v);
		return list;
	}

	@Test
	void combinesWithAnotherList() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			ObjectArrayList list = of("a", "b");
			list.intersectWith(of("b", "c"), null);
			assertEquals(1, list.size());
			assertEquals("b", list.get(0));
			list.addFrom(of("x", "y"));
			assertEquals(3, list.size());
			ObjectArrayList merged = of("a", "c");
			merged.mergeUnique(of("b", "c"), null);
			assertEquals("[a, b, c]", java.util.Arrays.toString(merged.toArray()));
		});
	}

	@Test
	void sortsManyEqualValues() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			int n = 20000;
			Object[] values = new Object[n];
			int[] rows = new int[n];
			for (int i = 0; i < n; i++) {
				values[i] = new String(i % 2 == 0 ? "PARIS" : "LYON");
				rows[i] = i;
			}
			ArrayUtil.sortObjectsWithInts(values, rows, 0, n, null);
			assertEquals("LYON", values[0]);
			assertEquals("PARIS", values[n - 1]);
		});
	}
}
