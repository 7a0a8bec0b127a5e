/*
 * Contract for a metadata container: child namespaces, table and column lookups, a table-existence
 * check, and schema creation.
 */
package com.valsalia.sql.metadata;

import java.sql.Connection;
import java.util.List;

public abstract interface Container {
	public abstract List getChildren();
	public abstract List getTables(Namespace parent);
	public abstract List getColumns(SchemaName table);
	public abstract List getTableColumns(SchemaName table);
	public abstract boolean hasTable(SchemaName table, Namespace parent);
	
	public abstract Namespace createSchema(Connection conn,String name,String tableSpace)  ;
}
