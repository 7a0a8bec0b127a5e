package com.valsalia.sql.common;

/**
 * A table name as a statement writes it: an optional qualifier (a schema, which is a sub-folder)
 * and the name.
 */
public class TableName {
	private String qualifier;
	private String name;

	public TableName(String qualifier, String name) {
		this.qualifier = qualifier;
		this.name = name;
	}

	public String getQualifier() {
		return qualifier;
	}

	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return qualifier == null ? name : qualifier + "." + name;
	}
}
