package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A SHOW statement (missing from the first commit, written from SqlParseActions, which builds it
 * from the list of what it shows).
 */
class ShowCommand extends AbstractWriter {
	protected ObjectArrayList columns;

	protected ShowCommand(ObjectArrayList columns) {
		this.columns = columns;
	}
}
