/*
 * Adds drop-index rows after the parent's rows: one INDEX_FILE row when an index file is set, then
 * one INDEX row per entry of indexColumns, each ending with the inherited value.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;

class IndexDropper extends BooleanColumn2 {

	protected String indexFile;

	protected ObjectList indexColumns;

	protected IndexDropper(Boolean flag, QualifiedName schemaObjectName, String indexFile, ObjectList indexColumns) {
		super(24, flag, schemaObjectName);
		this.indexFile = indexFile;
		this.indexColumns = indexColumns;
	}

	protected void collectRows(ObjectList results) {
		super.collectRows(results);
		if (indexFile != null) {
			results.add(new Object[] { "DROP INDEX", "INDEX_FILE", indexFile, value });
		}
		// indexColumns must not be null; an empty list adds no rows.
		for (int i = 0; i < indexColumns.size(); i++) {
			results.add(new Object[] { "DROP INDEX", "INDEX", indexColumns.get(i), value });
		}
	}
}
