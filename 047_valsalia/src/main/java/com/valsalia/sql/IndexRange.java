package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * The row ranges an index search found, under the index's name, with the order they are read in
 * (78 in key order, 79 reversed, as a descending first key gives). Written from
 * TableDefinition.createIndexRange, which builds it.
 */
public class IndexRange {
	public final String name;
	public final ObjectArrayList ranges;
	public final int order;

	public IndexRange(String name, ObjectArrayList ranges, int order) {
		this.name = name;
		this.ranges = ranges;
		this.order = order;
	}
}
