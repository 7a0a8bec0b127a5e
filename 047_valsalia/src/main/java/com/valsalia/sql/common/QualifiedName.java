package com.valsalia.sql.common;

/**
 * Something known by a name, which is also its text: AbstractTableCursor's table (whose name its
 * column rows report and whose lower-cased text it hashes by), CachedCursor's value source.
 */
public class QualifiedName {
	private final String name;

	public QualifiedName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
