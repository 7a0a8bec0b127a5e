package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A key that index operations are run against: lists add it and compare with it by its index
 * value.
 */
interface KeySource {
	int getKeyIndex() throws SQLException;
}
