package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row source that loads an index with its rows itself.
 */
public interface IndexFeeder {
	void feed(Index index) throws SQLException;
}
