package com.valsalia.sql;

/**
 * A table named in a statement: its catalog (the root folder), schema (the folder under it), table
 * name and the alias the statement gives it.
 */
public class ConnectionProperties {
	private String catalogName;
	private String schemaName;
	private String tableName;
	private String aliasName;

	public ConnectionProperties(String tableName) {
		this(null, null, tableName, null);
	}

	public ConnectionProperties(String catalogName, String schemaName, String tableName, String aliasName) {
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.aliasName = aliasName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The alias, or null when the statement gives none.
	 */
	public String getAliasName() {
		return aliasName;
	}

	/**
	 * The name the statement knows the table by, as the session's kept statement is reopened under
	 * it: the alias, else the table name.
	 */
	public String getStatementName() {
		return aliasName != null ? aliasName : tableName;
	}

	public void setAlias(String aliasName) {
		this.aliasName = aliasName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** Takes the other's catalog, schema, table name and alias. */
	public void copyFrom(ConnectionProperties other) {
		this.catalogName = other.catalogName;
		this.schemaName = other.schemaName;
		this.tableName = other.tableName;
		this.aliasName = other.aliasName;
	}

	/**
	 * Gives the schema (a database file's name) the first of the extensions when it has none of
	 * them, as the Access connection names a database by its name alone.
	 */
	public void setExtensions(String[] extensions) {
		if (schemaName != null && extensions != null && extensions.length > 0
				&& !com.valsalia.concurrent.DatabaseFile.hasExtension(extensions, schemaName))
			schemaName = schemaName + "." + extensions[0];
	}

	/** A catalog name below another: the prefix, "/" and the name; the name alone at the top (no prefix). */
	public static String joinPath(String prefix, String name) {
		return prefix == null ? name : prefix + "/" + name;
	}

	/** The catalog a metadata call takes for the database schema under catalog: joinPath of the two, catalog alone without a schema. */
	public static String buildQualifier(String catalog, String schema) {
		return schema == null ? catalog : joinPath(catalog, schema);
	}

	/** Whether the schema name is the default one: none, or dbo, as the metadata listings name it. */
	public static boolean isDefaultSchema(String schema) {
		return schema == null || schema.equalsIgnoreCase("dbo");
	}

	/** Whether the catalog name is the current one: none, or _CURRENT_, as the listings test it. */
	public static boolean isDefaultCatalog(String catalog) {
		return catalog == null || catalog.equalsIgnoreCase("_CURRENT_");
	}

	/**
	 * The table's name in generated SQL: link's catalog and schema, as toString joins them, then
	 * tableName, each part in double quotes.
	 */
	public static String quoteTableName(ConnectionProperties link, String tableName) {
		StringBuffer sb = new StringBuffer();
		if (link.catalogName != null) {
			sb.append('"').append(link.catalogName).append("\".");
		}
		if (link.schemaName != null) {
			sb.append('"').append(link.schemaName).append("\".");
		} else if (link.catalogName != null) {
			sb.append('.');
		}
		return sb.append('"').append(tableName).append('"').toString();
	}

	/**
	 * The name as the statement wrote it: catalog, schema and table joined by dots, with the alias
	 * after a blank.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (catalogName != null) {
			sb.append(catalogName).append('.');
		}
		if (schemaName != null) {
			sb.append(schemaName).append('.');
		} else if (catalogName != null) {
			sb.append('.');
		}
		sb.append(tableName);
		if (aliasName != null) {
			sb.append(' ').append(aliasName);
		}
		return sb.toString();
	}
}
