/*
 * Collects a table's name, schema, column and key lists; toString caches Object's default text on
 * first use.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ObjectArrayList;

class SchemaEntry {

	String tableName;

	String cachedText;

	ObjectArrayList columns = new ObjectArrayList();

	ObjectArrayList keys = new ObjectArrayList();

	String schema;

	public String toString() {
		if (cachedText == null) {
			cachedText = super.toString();
		}
		return cachedText;
	}

}
