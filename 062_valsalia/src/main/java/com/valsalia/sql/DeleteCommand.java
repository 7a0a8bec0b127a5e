package com.valsalia.sql;

import com.valsalia.aggregate.Converter;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

/**
 * A DELETE statement as SqlParseActions builds it (missing from the first commit, written from it
 * and BaseConnection, which runs command type 65 through the node it is compiled to): the table
 * and the terms of its WHERE condition, split on AND (1042) as TableUpdateWriter keeps an
 * UPDATE's. Its descriptor lists the table.
 */
class DeleteCommand extends AbstractWriter {
	protected ObjectName table;
	protected ObjectArrayList encodedValue;

	protected DeleteCommand(ObjectName table, Object where) {
		this.commandType = 65;
		this.table = table;
		this.encodedValue = Converter.toList(where, 1042);
	}

	protected void appendTo(ObjectArrayList list) {
		list.add((Object) new Object[] { "DELETE", "TABLE", table, text });
		super.appendTo(list);
	}
}
