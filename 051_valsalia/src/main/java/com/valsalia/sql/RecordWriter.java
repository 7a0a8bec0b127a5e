package com.valsalia.sql;

/**
 * The caller that reads and writes a table's records, on behalf of its connection.
 */
public interface RecordWriter {
	SharedConnection getConnection();
}
