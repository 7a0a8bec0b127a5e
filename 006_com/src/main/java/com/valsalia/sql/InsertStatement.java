/*
 * Holds an insert's target table, an optional column list and a source. It writes an INSERT TABLE
 * record, then one INSERT COLUMN record per listed column, then the base statement's records.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class InsertStatement extends BaseDdl {

	protected ConnectionProperties table;
	protected ObjectArrayList columns;
	protected Object source;

	protected InsertStatement(ConnectionProperties table, ObjectArrayList columns, Object source) {
		this.type = 64;
		this.table = table;
		this.columns = columns;
		this.source = source;
	}

	protected void writeTo(ObjectArrayList out) {
		out.add(new Object[] { "INSERT", "TABLE", this.table, this.name });
		// A null column list writes only the table record.
		if (this.columns != null)
			for (int index = 0; index < this.columns.size(); index++)
				out.add(new Object[] { "INSERT", "COLUMN", this.columns.get(index), this.name });
		super.writeTo(out);
	}

}
