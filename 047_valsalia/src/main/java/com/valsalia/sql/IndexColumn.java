package com.valsalia.sql;

import com.valsalia.global.ComparableValue;

/**
 * A column of an index as a CREATE INDEX statement or a foreign key lists it: its name as the SQL
 * text gives it, and the table column it is bound to once the index is created (SharedAccessDatabase).
 */
public class IndexColumn {
	private final ComparableValue name;
	private Object column;

	public IndexColumn(String name) {
		this.name = new ComparableValue(name);
	}

	public ComparableValue getName() {
		return name;
	}

	/** Binds the key to the table's column that the index is created on. */
	public void bindColumn(Object column) {
		this.column = column;
	}
}
