/*
 * Describes select-result columns with kind 57. They come either from explicit columns,
 * nullability, a default, indexes, bounds and sort keys, or from a RowValues source alone.
 */
package com.valsalia.sql;

import com.valsalia.expr.ValueOps;
import com.valsalia.util.ArrayObjectList;

/**
 * Cached select result columns
 */

class SelectColumns extends AbstractColumns
{
	protected ArrayObjectList columns;
	protected Boolean nullable;
	protected Object defaultValue;
	protected ArrayObjectList indexes;
	protected ArrayObjectList lowerBound;
	protected ArrayObjectList sortKeys;
	protected ArrayObjectList upperBound;
	protected ArrayObjectList filter;
	protected RowValues source;

	protected SelectColumns(ArrayObjectList columns, Boolean nullable,
			Object defaultValue, ArrayObjectList indexes, Object lowerBound,
			ArrayObjectList sortKeys, Object upperBound)
	{
		this.kind = 57;
		this.columns = columns;
		this.nullable = nullable;
		this.defaultValue = defaultValue;
		this.indexes = indexes;
		// The two bounds are turned into operand lists by ValueOps.toOperandList with 53; the
		// other lists are stored as passed.
		this.lowerBound = ValueOps.toOperandList(lowerBound, 53);
		this.sortKeys = sortKeys;
		this.upperBound = ValueOps.toOperandList(upperBound, 53);
	}

	/**
	 * Only kind and source are set here; every list field stays null.
	 */
	protected SelectColumns(RowValues source)
	{
		this.kind = 57;
		this.source = source;
	}
}
