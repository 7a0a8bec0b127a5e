/*
 * Records an UPDATE command (type 64) with the table and the columns it touches. appendTo adds one
 * table entry, then one column entry per column of every row, and then the superclass's entries.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Converter;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

class TableUpdateWriter extends AbstractWriter {
	protected ObjectName table;

	protected ObjectArrayList rows;

	protected ObjectArrayList encodedValue;

	protected TableUpdateWriter(ObjectName table, ObjectArrayList rows,
			Object object) {
		this.commandType = 64;
		this.table = table;
		this.rows = rows;
		this.encodedValue = Converter.toList(object, 1042);
	}

	protected void appendTo(ObjectArrayList objectarraylist) {
		objectarraylist.add((Object) new Object[] { "UPDATE", "TABLE", table,
				text });
		for (int i = 0; i < rows.size(); i++) {
			// Each row is an Object[] whose first slot holds that row's column list.
			ObjectArrayList columns = ((ObjectArrayList) ((Object[]) rows
					.get(i))[0]);
			for (int j = 0; j < columns.size(); j++)
				objectarraylist.add((Object) new Object[] { "UPDATE", "COLUMN",
						columns.get(j), text });
		}
		super.appendTo(objectarraylist);
	}
}
