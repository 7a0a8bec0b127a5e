/*
 * Callbacks for adding a column to a table, and for a table change chosen by a boolean flag.
 */
package com.valsalia.data.export;

public interface ColumnEditListener {
	public boolean addColumn(TableInfo meta, SourceColumn column);

	public boolean addTable(TableInfo view, boolean addOrDelete);

}
