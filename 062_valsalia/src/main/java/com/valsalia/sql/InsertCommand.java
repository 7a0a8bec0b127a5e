package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

/**
 * An INSERT statement as SqlParseActions builds it (missing from the first commit, written from it
 * and BaseConnection, which runs command type 61 through the node it is compiled to): the table,
 * the columns named (null for all of them) and the rows' source, a VALUES list or a query. Its
 * descriptor lists the table, then each column named.
 */
class InsertCommand extends AbstractWriter {
	protected ObjectName table;
	protected ObjectArrayList columns;
	protected Object source;

	protected InsertCommand(ObjectName table, ObjectArrayList columns, Object source) {
		this.commandType = 61;
		this.table = table;
		this.columns = columns;
		this.source = source;
	}

	protected void appendTo(ObjectArrayList list) {
		list.add((Object) new Object[] { "INSERT", "TABLE", table, text });
		if (columns != null)
			for (int i = 0; i < columns.size(); i++)
				list.add((Object) new Object[] { "INSERT", "COLUMN", columns.getElement(i), text });
		super.appendTo(list);
	}
}
