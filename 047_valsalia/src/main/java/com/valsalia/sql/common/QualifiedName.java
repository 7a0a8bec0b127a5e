package com.valsalia.sql.common;

/**
 * Something known by a name, which is also its text: AbstractTableCursor's table (whose name its
 * column rows report and whose lower-cased text it hashes by), CachedCursor's value source, and
 * the table names are resolved in (AccessTable, AbstractRowCursor and ColumnMeta, which named it
 * NameResolver: a table's own, or a query's table cursor); with the catalog and the quoted table
 * name AccessTable's referential checks put in their SQL.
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

	/** The catalog a statement works in: its own, else (none, empty, _CURRENT_) the connection's. */
	public static String resolveCatalog(String connectionCatalog, String statementCatalog) {
		return TableName.isValidName(statementCatalog) ? connectionCatalog : statementCatalog;
	}

	/** The table in brackets, after the statement's catalog in brackets where it names one. */
	public static String quoteTable(com.valsalia.sql.StatementContext context, String table) throws java.sql.SQLException {
		String catalog = context.getCatalogName();
		return (TableName.isValidName(catalog) ? "" : "[" + catalog + "].") + "[" + table + "]";
	}
}
