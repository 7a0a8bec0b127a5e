package com.valsalia.sql;

import com.dorlafen.io.ConnectionSettings;
import java.sql.SQLException;

/**
 * Writes a row into a table through one of its indexes (a CachedTable): a cursor asks its handle for one
 * (TableHandle.getWriter) where the row its index found no longer holds the key, and a table's bulk insert takes
 * one (AbstractTable.bulkInsert). Written from those callers.
 */
public interface RowWriter {

	/** Writes the record through the index, or finds the row the index holds for it: its row id. */
	long write(Object record, ConnectionSettings settings, String encoding) throws SQLException;
}
