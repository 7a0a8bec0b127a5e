/*
 * Contract for an open table reference: its catalog, schema, table, alias and display name, its
 * owning connection and closed state, plus refreshing, a ResultSet and setting columns.
 */
package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface TableHandle extends BaseHandle {
	public BaseConnection getOwner();
	public String getCatalog();
	public String getSchema();
	public String getTable();
	public String getAlias();
	public String getDisplayName();
	
	
	public boolean isClosed();
	
	public void refresh() throws SQLException ;
	
	public ResultSet getResultSet() throws SQLException;
	void setColumns(Vector columns) throws SQLException ;
}
