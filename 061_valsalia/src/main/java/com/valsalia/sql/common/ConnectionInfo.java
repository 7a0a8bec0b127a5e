package com.valsalia.sql.common;

/**
 * A table named in a statement: its catalog, schema, table name and alias. Each part not given is
 * null.
 */
public class ConnectionInfo {
	protected String catalog;
	protected String schema;
	protected String table;
	protected String alias;
	/** The database the place is in, as a table handle copies it with the catalog and schema. */
	protected String home;

	public ConnectionInfo(String table) {
		this(null, null, table, null);
	}

	public ConnectionInfo(String catalog, String schema, String table, String alias) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.alias = alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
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

	public String getTableName() {
		return table;
	}

	public void setTableName(String table) {
		this.table = table;
	}

	/** The name the table is known by in its statement: its alias, else its table name. */
	public String getSource() {
		String name = getAlias();
		return name != null ? name : getTableName();
	}

	/**
	 * The place as a path, its catalog, schema and table name joined by '/' (for example "c/s/t"),
	 * as the connection puts a table's path together.
	 */
	public String getLocation() {
		StringBuffer path = new StringBuffer();
		if (getCatalog() != null)
			path.append(getCatalog()).append('/');
		if (getSchema() != null)
			path.append(getSchema()).append('/');
		return path.append(getTableName()).toString();
	}

	/** The place's parts, which a table opened for this place takes (setLayout). */
	public ConnectionInfo getLayout() {
		return this;
	}

	/** Takes catalog, schema, table name and alias from another place. */
	public void setLayout(ConnectionInfo other) {
		setCatalog(other.getCatalog());
		setSchema(other.getSchema());
		setTableName(other.getTableName());
		setAlias(other.getAlias());
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}
}
