/*
 * A statement tracked by a ConnectionBase, which looks it up by getId and drops it from its list
 * once isClosed is true.
 */
package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface SqlStatement extends Notifiable
{
	public abstract ConnectionBase getConnection();
	public String getCatalog();
	public String getSchema();
	public String getTable();
	public String getAlias();
	public String getSql();
	public abstract boolean isClosed();
	public abstract void close() throws SQLException;
	public abstract ResultSet getResultSet() throws SQLException;
	public abstract void setParams(Vector params) throws SQLException;
}
