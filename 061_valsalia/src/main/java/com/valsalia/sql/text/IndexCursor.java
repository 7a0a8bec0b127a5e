package com.valsalia.sql.text;

import com.valsalia.sql.ColumnDef;
import com.valsalia.sql.IndexColumn;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.common.ConnectionInfo;

/**
 * Column of a text table whose width is taken from its record source when one is set.
 */
class IndexCursor extends IndexColumn
{
	/**
	 * Record source may be null; getWidth then uses the base width.
	 */
	transient TextColumn		table;
	transient RecordSource		store;

	protected IndexCursor(RecordSource store, RowSource cursor, int varType, ConnectionInfo base, TextColumn table
		, String charEncoding)
	{
		super(cursor, varType, base, table.index, table.name, table
			, charEncoding);

		this.table = table;
		this.store = store;
	}
	private IndexCursor()
	{
	}

	protected Object clone()
	{
		IndexCursor ret = new IndexCursor();
		ret.copyFrom(this);
		return ret;
	}
	/**
	 * Only table is copied, so a clone has no store. column must be an IndexCursor.
	 */
	public void copyFrom(ColumnDef column)
	{
		super.copyFrom(column);
		this.table = ((IndexCursor)column).table;
	}
	/** Asks the record source for the column width when a source is set. */
	public int getWidth()
	{
		if(store != null)
			return store.getColumnWidth(table.index);
		return super.getWidth();
	}
}
