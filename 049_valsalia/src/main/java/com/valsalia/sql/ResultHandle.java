/*
 * Declares what a result handle exposes: query text, an AbstractFile, a description, open state,
 * release of held resources, the ResultSet and parameter setting.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface ResultHandle {
	public String getQuery();
	
	public AbstractFile getFuture();
	
	public String getDescription();
	
	public boolean isOpen();
	
	public void releaseAll() throws SQLException;
	
	public ResultSet getResultSet() throws SQLException;

	public void setParameters(Vector parameters) throws SQLException;
}
