package com.valsalia.sql.common;

/**
 * A table as a statement names it: an optional prefix (a subdirectory of the database) and a name.
 */
public class TableIdentifier {
	private String prefix;
	private String name;

	public TableIdentifier(String prefix, String name) {
		this.prefix = prefix;
		this.name = name;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return prefix == null ? name : prefix + "." + name;
	}
}
