/*
 * Read-side contract for browsing database metadata: schemas, the tables of a schema, a table's
 * columns and indexes, and lookups by name. Most methods may query the database and so declare
 * SQLException.
 */
package com.valsalia.data.export.metadata;

import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;

import java.sql.SQLException;
import java.util.List;

public interface Metadata {
	public abstract List getSchemas() throws SQLException;
	public abstract boolean addSchema(Qualifier schema);
	public abstract List getTables(Qualifier schema) throws SQLException;
	public abstract boolean hasTable(Qualifier schema,String tableName) throws SQLException;
	public abstract Table findTable(Qualifier schema,String tableName) throws SQLException;
	public abstract Qualifier findSchema(String schemaName) throws SQLException;
	public abstract List getColumns(Table table) throws SQLException;
	public abstract List getIndexes(Table table) throws SQLException;
}
