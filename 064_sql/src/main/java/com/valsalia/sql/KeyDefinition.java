package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.util.ObjectList;

/**
 * A key that a table definition declares: the names of its columns.
 */
public class KeyDefinition {
	public ObjectList columns = new ObjectList();

	/** Position of the column named name among the column definitions, or -1. */
	public static int indexOf(ObjectList fields, String name) {
		for (int i = 0; i < fields.size(); i++) {
			Object f = fields.get(i);
			String n = f instanceof ColumnMeta ? ((ColumnMeta) f).getName() : String.valueOf(f);
			if (n != null && n.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}
