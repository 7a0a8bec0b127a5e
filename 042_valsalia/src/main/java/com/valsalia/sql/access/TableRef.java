/*
 * Describes a table in a query: its name, owner, and field and relation lists created empty;
 * toString caches the default Object string.
 */
package com.valsalia.sql.access;

import com.valsalia.global.ObjectList;

class TableRef {
	String tableName;
	ObjectList fields;
	String owner;

	ObjectList relations;

	TableRef() {
		fields = new ObjectList();
		relations = new ObjectList();
	}

	String description; // display string

	@Override
	public String toString() {
		if (description == null)
			description = super.toString();
		return description;
	}
}
