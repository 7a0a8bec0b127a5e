package com.valsalia.sql.common;

/**
 * A table as a statement names it: catalog, schema and table name, and the path of the table
 * within its file where one is given (new TableName(catalog, null, table, null) for a plain
 * table). It is known by the table's name (a QualifiedName, as the connection hands one to the
 * cursors it opens). Written from its callers (the connection, the DDL commands).
 */
public class TableName extends QualifiedName {

	private final String catalogName;
	private String schemaName;
	private final String tableName;
	private final String pathName;

	public TableName(String catalogName, String schemaName, String tableName, String pathName) {
		super(tableName);
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.pathName = pathName;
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

	public String getPathName() {
		return pathName;
	}

	/**
	 * Gives a database name (the schema) without one of the suffixes the first of them, the one a
	 * connection falls back to (AccessDatabaseMetaData.locateTable: "north" is north.mdb).
	 */
	public void applySuffixes(String[] suffixes) {
		if (schemaName != null && suffixes != null && suffixes.length > 0
				&& !com.valsalia.concurrent.AbstractFile.hasExtension(suffixes, schemaName))
			schemaName = schemaName + "." + suffixes[0];
	}

	/**
	 * A table name for the SQL that SharedAccessDatabase runs on the database of ref: qualified with
	 * ref's catalog and schema where it has them (none without a ref, as its RENAME TABLE's new
	 * name), each part in brackets.
	 */
	public static String quoteName(TableName ref, String name) {
		StringBuilder sql = new StringBuilder();
		if (ref != null && ref.catalogName != null)
			sql.append('[').append(ref.catalogName).append("].");
		if (ref != null && ref.schemaName != null)
			sql.append('[').append(ref.schemaName).append("].");
		return sql.append('[').append(name).append(']').toString();
	}

	/**
	 * Whether a catalog as a statement gives it names the connection's current one: none, an
	 * empty name or "_CURRENT_" (AbstractConnection.normalizeCatalog).
	 */
	public static boolean isValidName(String catalog) {
		return catalog == null || catalog.length() == 0 || "_CURRENT_".equalsIgnoreCase(catalog);
	}

	/**
	 * Whether a schema as a statement gives it names the default one: none, an empty name or "dbo"
	 * (AbstractConnection.normalizeSchema).
	 */
	public static boolean isValidCatalog(String schema) {
		return schema == null || schema.length() == 0 || "dbo".equalsIgnoreCase(schema);
	}

	/** A nested catalog's name: the parent's name and the directory's, joined with '/' ("a/b"). */
	public static String joinPath(String prefix, String name) {
		return prefix == null ? name : prefix + '/' + name;
	}
}
