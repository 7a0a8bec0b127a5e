package com.valsalia.sql;

import com.valsalia.global.IntHashMap;

/**
 * The transaction modes of SET TRANSACTION and START TRANSACTION: the isolation level, kept under
 * SymbolID.TRANSACTION as a java.sql.Connection TRANSACTION_* value, and read-only, kept under
 * SymbolID.ONLY. A mode the statement doesn't name stays null.
 */
class DatabaseLink
{
	Integer isolation;
	Boolean readOnly;

	static void applyOption(IntHashMap options, int id, Object value)
	{
		options.put(id, value);
	}

	static DatabaseLink resolve(IntHashMap options)
	{
		DatabaseLink link = new DatabaseLink();
		if (options != null)
		{
			link.isolation = (Integer) options.get(SymbolID.TRANSACTION);
			link.readOnly = (Boolean) options.get(SymbolID.ONLY);
		}
		return link;
	}
}
