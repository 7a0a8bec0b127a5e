package com.valsalia.sql.common;

/**
 * A table as a statement names it: catalog, schema, name and alias.
 */
public class NamedTable {
	private String name;
	private String catalog;
	private String schema;
	private String alias;

	public NamedTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String toString() {
		return name;
	}
}
