package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Turns key values into the bytes an index stores (ParameterSet implements it; AbstractRowCursor
 * named it IndexedColumn and encode toKey, for the index by name it encodes a key with): a single
 * value, or an Object[] with one value per key column.
 */
public interface KeyEncoder {
	byte[] encode(Object row, int flag, String referer) throws SQLException;
}
