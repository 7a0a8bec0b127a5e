package com.valsalia.sql;

/**
 * A result set's position in a table, with the transaction its changes belong to.
 */
public interface Cursor {
	Transaction getTransaction();
}
