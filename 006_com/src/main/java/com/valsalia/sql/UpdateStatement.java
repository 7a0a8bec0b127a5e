package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.data.RowUtil;

class UpdateStatement extends BaseDdl {
	protected ObjectArrayList tables ;
	protected ObjectArrayList values;
	protected ObjectArrayList tableRef;

	/**
	 *@param tables the updated tables; the first one must be an updateable table name
	 *@param values each element is an Object[] whose first item is the list of columns
	 */
	protected UpdateStatement(ObjectArrayList tables, ObjectArrayList values, Object where) throws SQLException {
		super();
		// The first table must be a ConnectionProperties; anything else fails here as a syntax
		// error before any field is set.
		if (tables.get(0) instanceof ConnectionProperties) {
			super.type = 67;
			this.tables = tables;
			this.values = values;
			this.tableRef = RowUtil.splitConditions(where, 1042);
		} else {
			throw ErrorFactory.create("Syntax Error: Only a updateable table name can be used as first table in Update SQL.",
					270336);
		}
	}

	/**
	 * Collects the referenced tables and columns into outList.
	 */
	protected void writeTo(ObjectArrayList outList) {
		// Source table(s).
		if (tables != null) {
			for (int i = 0; i < tables.size(); i++) {
				SelectBuilder.appendSource(outList, this, "UPDATE", tables.get(i), name, null);
			}
		}
		// Source column(s).
		for (int i = 0, i2; i < values.size(); i++) {
			// Item 0 of each values element must be the column list; any other shape throws
			// ClassCastException here.
			ObjectArrayList cas = (ObjectArrayList)((Object[])values.get(i))[0];
			for (i2 = 0; i2 < cas.size(); i2++) {
				outList.add(new Object[] { "UPDATE", "COLUMN", cas.get(i2), name });
			}
		}
		// Called last, so these tables and columns come before whatever the base class appends.
		super.writeTo(outList);
	}
}
