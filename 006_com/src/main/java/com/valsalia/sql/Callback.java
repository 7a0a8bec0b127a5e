package com.valsalia.sql;

import java.util.HashMap;

import com.dorlafen.global.ObjectArrayList;

/**
 * What keeps a table's indexes up to date with its rows (the index files' maintainers, the
 * temporary indexes' dispatcher): told of each column an index expression reads as
 * ColumnKeys.analyzeIndexExpr binds it, it files the index under that column; an index filed
 * under no column (null) reads more than columns and goes with every column.
 */
public abstract class Callback {
	protected transient HashMap<Column, ObjectArrayList> columnIndexes;

	/** Files index under column of table; each index is filed once a column. */
	public synchronized void notifyColumn(Object table, Column column, Object index) {
		if (index == null)
			return;
		if (columnIndexes == null)
			columnIndexes = new HashMap<Column, ObjectArrayList>();
		ObjectArrayList list = columnIndexes.computeIfAbsent(column, c -> new ObjectArrayList(8));
		if (list.indexOf(index) < 0)
			list.add(index);
	}
}
