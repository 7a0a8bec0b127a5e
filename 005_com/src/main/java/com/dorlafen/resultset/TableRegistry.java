package com.dorlafen.resultset;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectList;

/**
 * columns and cellGroups are parallel: cellGroups.get(i) is the TextRegion[] for columns.get(i).
 */
public class TableRegistry
{
	IntHashMap tablesBySize = new IntHashMap();

	ObjectList tables = new ObjectList();

	/**
	 * Defines which Table object to use for each row of a table.
	 */
	int[] rowKeys;

	int maxColumns = 0;

	int dataStart;

	ObjectList columns = new ObjectList();

	ObjectList cellGroups = new ObjectList();

	public int getMaxColumns()
	{
		return maxColumns;
	}

	public TableMatcher getTable(int index)
	{
		return (TableMatcher) tables.get(index);
	}

	/**
	 * Adds a row to the internal tables structure, returning the key to the
	 * index in tables to find the row. If the row is similar to a previous row
	 * in column format, it uses the same Table object for both.
	 * 
	 * @param row
	 *            The row to add
	 * @return The index of the Table object
	 */
	public int findOrAddTable(ObjectList row)
	{
		// Rows are bucketed by size, since matchesRow accepts only equal sizes. An index is a
		// position in tables, which only grows, so returned keys stay valid.
		ObjectList sameSize = (ObjectList) tablesBySize.get(row.size());
		if (sameSize == null)
		{
			sameSize = new ObjectList();
			tablesBySize.put(row.size(), sameSize);
		}
		TableMatcher b;
		for (int i = 0; i < sameSize.size(); i++)
		{
			b = (TableMatcher) sameSize.get(i);
			if (b.matchesRow(2, row)) return b.index;
		}
		b = new TableMatcher(tables.size(), row);
		tables.add(b);

		// Only new matchers can raise the maximum, since a matched row has an existing size.
		if (maxColumns < row.size()) maxColumns = row.size();

		sameSize.add(b);
		return b.index;
	}
}
