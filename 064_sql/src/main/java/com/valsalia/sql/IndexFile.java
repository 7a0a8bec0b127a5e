package com.valsalia.sql;

import com.valsalia.util.IntList;

import java.sql.SQLException;

/**
 * An index file of a record table: the numbers of the records that hold a key.
 */
public interface IndexFile {
	IntList find(byte[] key) throws SQLException;
}
