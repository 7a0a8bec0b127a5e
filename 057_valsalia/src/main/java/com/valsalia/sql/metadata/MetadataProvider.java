/*
 * Contract for listing namespaces, tables, columns and indexes, checking for a table, and creating
 * a namespace.
 */
package com.valsalia.sql.metadata;

import java.sql.Connection;
import java.util.List;

public interface MetadataProvider {
	
	public List getNamespaces();

	public List getTables(Namespace namespace);

	public List getColumns(Table table);

	public List getIndexes(Table table);

	public boolean containsTable(Table table, Namespace namespace);
	
	public Namespace createNamespace(Connection connection, String name);
}
