/*
 * Declares access to a counted set of indexed records: each one's evaluated value and value
 * length, plus a key name.
 */
package com.valsalia.expr;

import java.sql.SQLException;

public interface RecordSource {

	Object eval(int index, String aggregateFlagClientCharset) throws SQLException;

	int getValueLength(int index) throws SQLException;

	int size();

	String getKeyName();

}
