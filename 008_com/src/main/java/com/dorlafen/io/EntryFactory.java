package com.dorlafen.io;

import java.sql.SQLException;

/**
 * Implemented to create an entry instance.
 */
public interface EntryFactory {
	/**
	 * Builds one entry from its name, length, date-time and connection settings.
	 */
	Object create(String name, int len, Object obj, int dateTime, ConnectionSettings conn, Object lobstub) throws SQLException;
}
