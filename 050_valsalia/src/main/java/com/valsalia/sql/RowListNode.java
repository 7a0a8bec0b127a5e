package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class RowListNode extends Command {
	protected ObjectList rowList;

	/**
	 * Command of type 85 carrying a list of rows.
	 */
	protected RowListNode(ObjectList rows) {
		super();
		this.type = 85;
		rowList = rows;
	}
}
