package com.valsalia.cursor;

import java.sql.SQLException;

/**
 * A table a join walk holds a link on (ColumnKeys.bindTable, unbindTable): bound before the walk
 * reads it, unbound after.
 */
public interface TableLink {
	void bind() throws SQLException;

	void unbind() throws SQLException;
}
