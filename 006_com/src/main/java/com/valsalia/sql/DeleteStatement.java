/*
 * Holds a delete's target table and its key conditions, which RowUtil splits with code 1042, and
 * writes a DELETE TABLE record before the base statement's records.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.data.RowUtil;

class DeleteStatement extends BaseDdl {

	protected ConnectionProperties table;
	protected ObjectArrayList keyValues;

	protected DeleteStatement(ConnectionProperties table, Object keys) {
		this.type = 68;
		this.table = table;
		this.keyValues = RowUtil.splitConditions(keys, 1042);
	}

	protected void writeTo(ObjectArrayList out) {
		out.add(new Object[] { "DELETE", "TABLE", this.table, this.name });
		super.writeTo(out);
	}

}
