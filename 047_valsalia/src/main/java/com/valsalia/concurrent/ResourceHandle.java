package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * The handle a table is opened through (AbstractTable's connection, AbstractRowCursor.getHandle):
 * the path of the data it reads, and the identifier its cached results are keyed by
 * (AbstractRowCursor.buildKey). Written from AbstractRowCursor and AbstractTable.
 */
public abstract class ResourceHandle {
	/** The path of the table's data. */
	public abstract String getSource();

	/** The text every key of this handle's cached results starts with. */
	public abstract String getIdentifier() throws SQLException;
}
