/*
 * Holds a named query view: its name, view name and alias, plus field and join lists that start
 * empty.
 */
package com.valsalia.sql.access;

import com.valsalia.global.ObjectList;

class QueryView {
	String name;
	String viewName;
	String alias;
	ObjectList fields;
	ObjectList joins;

	QueryView() {
		fields = new ObjectList();
		joins = new ObjectList();
	}

	String label;

	@Override
	public String toString() {
		if (label == null)
			label = super.toString();
		return label;
	}
}
