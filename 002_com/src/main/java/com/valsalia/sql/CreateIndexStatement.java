package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

class CreateIndexStatement extends BaseSqlCommand {
	protected ColumnDef table;

	protected String indexFile;

	protected Boolean unique;

	protected Object comment;

	protected IndexColumn[] indexColumns;

	protected CreateIndexStatement(ColumnDef table,
			String indexFile, Boolean unique, Object comment,
			IndexColumn[] indexColumns) {
		commandType = 3;
		this.table = table;
		this.indexFile = indexFile;
		this.unique = unique;
		this.comment = comment;
		this.indexColumns = indexColumns;
	}

	/**
	 * One entry per item, each tagged with the statement, a key, the value and its sqlText.
	 * INDEX_FILE appears only when given, then one INDEX entry per column in order.
	 */
	protected void writeSql(ObjectList result) {
		int i;
		result.add(new Object[] { "CREATE INDEX", "TABLE", table,
				sqlText });
		if (indexFile != null) {
			result.add(new Object[] { "CREATE INDEX",
					"INDEX_FILE", indexFile, sqlText });
		}
		for (i = 0; i < indexColumns.length; i++) {
			result.add(new Object[] { "CREATE INDEX",
					"INDEX", indexColumns[i], sqlText });
		}
		super.writeSql(result);
	}
}
