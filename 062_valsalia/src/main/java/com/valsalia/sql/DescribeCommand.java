package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

/**
 * A DESCRIBE statement (missing from the first commit, written from SqlParseActions, which builds
 * it from the table's name and the columns named).
 */
class DescribeCommand extends AbstractWriter {
	protected ObjectName table;
	protected ObjectArrayList columns;

	protected DescribeCommand(ObjectName table, ObjectArrayList columns) {
		this.table = table;
		this.columns = columns;
	}
}
