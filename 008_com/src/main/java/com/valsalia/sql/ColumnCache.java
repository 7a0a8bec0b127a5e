package com.valsalia.sql;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.sql.Column;

/**
 * The columns of a table by name and by number (AbstractTable.getSqlCache): its columns numbered in
 * order, hidden ones neither named nor numbered, and its long columns numbered after all
 * the others. Names are registered as the columns give them in the table's encoding.
 */
public class ColumnCache {

	private ObjectHashMap names;

	private IntKeyHashMap fixedList;

	private IntHashMap fixedIndex;

	private int fixed;

	private IntKeyHashMap longList;

	private IntHashMap longIndex;

	private int longCount;

	/** Registers the table's columns, once; later calls add nothing. */
	public void initColumns(Column[] columns, String encoding) {
		if (columns == null || names != null)
			return;
		names = new ObjectHashMap(columns.length << 2, true);
		fixedList = new IntKeyHashMap(columns.length);
		fixedIndex = new IntHashMap(columns.length);
		longList = new IntKeyHashMap(columns.length);
		longIndex = new IntHashMap(columns.length);
		for (int i = 0; i < columns.length; i++)
			addColumn(columns[i], encoding);
	}

	/** Registers a column after the others; a hidden column that isn't long is left out. */
	public void addColumn(Column column, String encoding) {
		if (column.isLongType()) {
			column.accept(names, encoding);
			longList.put(longCount, column);
			longIndex.put(column.hashCode(), longCount);
			longCount++;
		} else if (!column.isHidden()) {
			column.accept(names, encoding);
			fixedList.put(fixed, column);
			fixedIndex.put(column.hashCode(), fixed);
			fixed++;
		}
	}

	/** The column of a name; null for none. */
	public Column find(String name, String encoding) {
		return names == null ? null : (Column) names.lookup(name);
	}

	/** The column of a number: the plain columns first, then the long ones. */
	public Column get(int i) {
		return (Column) (i < fixed ? fixedList.get(i) : longList.get(i - fixed));
	}

	/** The number of a column: a long column's comes after all the plain ones. */
	public int indexOf(Column column) {
		return column.isLongType() ? fixed + longIndex.get(column.hashCode()) : fixedIndex.get(column.hashCode());
	}

	/** Files a renamed column under its own name in place of the old one. */
	public void putColumn(String oldName, Column column) {
		names.remove(oldName);
		names.put(column.asString(), column);
	}

	/** Forgets every column, keeping the maps for the next registration. */
	public void clear() {
		if (names != null) {
			names.clear();
			fixedList.clear();
			fixedIndex.clear();
			longList.clear();
			longIndex.clear();
			fixed = 0;
			longCount = 0;
		}
	}
}
