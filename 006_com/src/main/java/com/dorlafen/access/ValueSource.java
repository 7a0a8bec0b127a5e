package com.dorlafen.access;

import java.sql.SQLException;

/**
 * A source of one column's values, read by SQL type and charset.
 */
public interface ValueSource {

	public Object readValue(int sqlType, String charset) throws SQLException;
}
