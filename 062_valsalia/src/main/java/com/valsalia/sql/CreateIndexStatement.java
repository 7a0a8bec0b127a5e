/*
 * Records a CREATE INDEX statement and lists what it touches as entries of command, kind, object
 * and statement text.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

class CreateIndexStatement extends AbstractWriter {

	protected ObjectName table;

	protected String indexFile;

	protected Boolean unique;

	protected Object option;

	protected ColumnDefinition[] indexColumns;

	protected CreateIndexStatement(ObjectName rn, String f, Boolean unique, Object option, ColumnDefinition[] columns) {
		this.commandType = 5;

		this.table = rn;

		this.indexFile = f;

		this.unique = unique;

		this.option = option;

		this.indexColumns = columns;
	}

	protected void appendTo(ObjectArrayList target) {
		target.add((Object) new Object[] { "CREATE INDEX", "TABLE", this.table, this.text });

		// The INDEX_FILE entry is added only when a file was given.
		if (this.indexFile != null) {
			target.add((Object) new Object[] { "CREATE INDEX", "INDEX_FILE", this.indexFile, this.text });
		}

		// Adds one INDEX entry per column, in array order; an empty array adds none.
		for (int i = 0; i < this.indexColumns.length; i++) {
			target.add((Object) new Object[] { "CREATE INDEX", "INDEX", this.indexColumns[i], this.text });
		}

		// The parent's entries follow this statement's own.
		super.appendTo(target);
	}
}
