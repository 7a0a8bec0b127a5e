package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A temporary index a table keeps beside its index files (in no file), written from
 * TempIndexCursor, which extends it, and SharedTextTable, which asks it for the keys of a value.
 */
public abstract class Updatable {
	public abstract Object[] lookup(Object key, String tag) throws SQLException;
}
