package com.valsalia.sql.word;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.Column;
import com.valsalia.sql.SourceColumn;
import com.valsalia.sql.RowSource;

/**
 * A column of a Word table as a query reads it: the column's values from the row source, named by the column's
 * text in the catalog. Written from WordTable.createCursor.
 */
class RowCursor extends SourceColumn {

	RowCursor(RowSource reader, QualifiedName owner, int columnIndex, Column column, String catalogName) {
		super(reader, owner, columnIndex, column.asString(catalogName), column, catalogName);
	}
}
