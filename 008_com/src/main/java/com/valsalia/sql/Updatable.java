package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A cursor that keeps the rows a transaction changes before they are written (BufferedResultSet,
 * ChangeTrackingTable).
 */
public interface Updatable {

	/** Drops the appended row of the key, once the operation has written it. */
	void setValue(Object key, PendingOperation operation) throws SQLException;

	/** Works the change set's expression out for each kept row its where clause takes. */
	void applyChanges(ChangeSet changes) throws SQLException;
}
