package com.valsalia.sql.common;

/**
 * A table named in a statement or a metadata call: its qualifier (a subfolder, the schema) and
 * its name; or the columns of an open table, against which column names are resolved.
 */
public class ColumnResolver {
	private String qualifier;
	private String name;
	private final Object columns;

	public ColumnResolver(String qualifier, String name) {
		this.qualifier = qualifier;
		this.name = name;
		this.columns = null;
	}

	public ColumnResolver(Object columns) {
		this.columns = columns;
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

	/** The name with its qualifier, as messages show it. */
	public String getTableName() {
		return qualifier == null ? name : qualifier + "/" + name;
	}

	public Object getColumns() {
		return columns;
	}

	@Override
	public String toString() {
		return getTableName();
	}
}
