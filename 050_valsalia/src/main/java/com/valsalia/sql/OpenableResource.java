/*
 * Lets a resource report, set and end its open state, and any of these calls may throw
 * SQLException.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface OpenableResource {
	public boolean isOpen() throws SQLException;

	public void close() throws SQLException;

	public void setOpen(boolean open) throws SQLException;
}
