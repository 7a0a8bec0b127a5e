package com.valsalia.compare;

import com.valsalia.global.ObjectList;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders rows by sort keys kept beside them, one key row (Object[]) per row at the same place, as
 * DatabaseConnection orders its metadata rows by their lowercased names; a key column whose
 * descending flag is set goes downward, and rows with equal keys keep their order.
 */
public final class RowSorter {
	private RowSorter() {
	}

	public static ObjectList sort(ObjectList rows, final boolean[] descending, final ObjectList keys,
			final String charset) {
		Integer[] order = new Integer[rows.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = Integer.valueOf(i);
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				Object[] x = (Object[]) keys.get(a.intValue()), y = (Object[]) keys.get(b.intValue());
				for (int i = 0; i < x.length; i++) {
					int c = ObjectList.compare(x[i], y[i], charset);
					if (c != 0)
						return descending[i] ? -c : c;
				}
				return 0;
			}
		});
		ObjectList sorted = new ObjectList(order.length);
		for (int i = 0; i < order.length; i++)
			sorted.add(rows.get(order[i].intValue()));
		return sorted;
	}
}
