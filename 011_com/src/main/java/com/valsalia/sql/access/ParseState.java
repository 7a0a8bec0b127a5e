/*
 * Holds what is gathered while parsing a query: lists of table, column, key, join, order,
 * parameter and alias names, a text buffer, naming strings, and flag bits read by isTemporary and
 * isLocked.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ObjectArrayList;

class ParseState {
	String cachedText;

	int flags;

	ObjectArrayList aliases = new ObjectArrayList();

	StringBuffer
			buffer = new StringBuffer(250);

	String baseName;

	ObjectArrayList tableNames = new ObjectArrayList();

	ObjectArrayList columnNames = new ObjectArrayList();

	ObjectArrayList keyNames = new ObjectArrayList();

	ObjectArrayList joinNames = new ObjectArrayList();

	String schema;

	ObjectArrayList orderNames = new ObjectArrayList();

	String qualifier;

	ObjectArrayList paramNames = new ObjectArrayList();

	String remark;

	String typeName;

	String owner;

	/** The SQL the query's parts were joined into. */
	String sql;


	/**
	 * Object's default text is computed on the first call and cached after that.
	 */
	public String toString() {
		if (cachedText == null) {
			cachedText = super.toString();
		}
		return cachedText;
	}

	boolean isTemporary() {
		return (flags & 8) != 0;
	}

	/**
	 * True when bit 2 or bit 4 of flags is set.
	 */
	boolean isLocked() {
		return (flags & 6) != 0;
	}


	/**
	 * Column names are searched before table names, ignoring case. The result is a position in
	 * whichever list matched first, and -1 means neither list matched.
	 */
	protected int indexOfName(String name) {
		for (int i = 0; i < columnNames.size(); i++) {
			if (name.equalsIgnoreCase((String) columnNames.getChecked(i))) {
				return i;
			}
		}
		for (int i = 0; i < tableNames.size(); i++) {
			if (name.equalsIgnoreCase((String) tableNames.getChecked(i))) {
				return i;
			}
		}
		return -1;
	}
	
}
