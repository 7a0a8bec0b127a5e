package com.valsalia.sql.common;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * An external data source that can be opened as a ResultSet.
 */
public interface ExternalSource {
	/**
	 * The name of the source.
	 * 
	 * @return name of the source
	 */
	public String getName();

	/**
	 * The external file behind this data source.
	 * 
	 * @return the file being represented by ExternalSource
	 */
	public File getFile();

	/**
	 * The extension of the source.
	 */
	public String getExtension();

	/**
	 * Checks whether this ExternalSource is open.
	 * 
	 * @return whether this source is open
	 */
	public boolean isOpen();

	/**
	 * Closes this ExternalSource.
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException;

	/**
	 * This method creates an appropriate ResultSet for this data source.
	 * 
	 * @throws SQLException
	 */
	public ResultSet openResultSet() throws SQLException;

	/**
	 * Fills rows into the given vector.
	 * 
	 * @param rows
	 *            Vector of rows
	 * @throws SQLException
	 */
	public void fillRows(Vector rows) throws SQLException;
}
