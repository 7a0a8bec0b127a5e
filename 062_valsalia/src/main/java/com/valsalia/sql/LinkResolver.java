package com.valsalia.sql;

import com.valsalia.global.IntArrayList;

/**
 * How AbstractTable2 follows a chain of indexed conditions: the rows two links both select, and the
 * table a term's column path is on.
 */
class LinkResolver {
	/** The table a path of table numbers is on: none (-2147483542) for an empty one, several (-2147483541) where they differ. */
	static int tableOf(int[] path) {
		if (path == null || path.length == 0)
			return -2147483542;
		for (int i = 1; i < path.length; i++)
			if (path[i] != path[0])
				return -2147483541;
		return path[0];
	}

	/** The rows both last and current select, named name, through the intersections their kinds have. */
	static ColumnValue join(String name, int linkRow, ColumnValue last, ColumnValue current) {
		if (last instanceof LobColumn)
			last = new KeyedArray((LobColumn) last);
		if (current instanceof LobColumn)
			current = new KeyedArray((LobColumn) current);
		if (last instanceof KeyedArray) {
			if (current instanceof KeyedArray)
				return KeyedArray.merge(name, (KeyedArray) last, (KeyedArray) current);
			if (current instanceof RowSelection)
				return KeyedArray.mergeWithSelection(name, (KeyedArray) last, (RowSelection) current);
			if (current instanceof RowIdSet)
				return KeyedArray.mergeWithRowIds(name, (KeyedArray) last, (RowIdSet) current);
		} else if (last instanceof RowIdSet) {
			if (current instanceof KeyedArray)
				return KeyedArray.mergeReversed(name, (RowIdSet) last, (KeyedArray) current);
			if (current instanceof RowIdSet)
				return RowIdSet.combine(name, (RowIdSet) last, (RowIdSet) current);
			if (current instanceof KeySetValue)
				return RowIdSet.combineWith(name, (RowIdSet) last, (KeySetValue) current);
		}
		IntArrayList left = numbers(last), right = numbers(current);
		return new KeyedArray(name, IntArrayList.intersection(left, right), last.type);
	}

	private static IntArrayList numbers(ColumnValue value) {
		IntArrayList list = new IntArrayList(value.getSize());
		value.rewind();
		while (value.hasNext())
			list.add(value.getDataLength());
		return list;
	}
}
