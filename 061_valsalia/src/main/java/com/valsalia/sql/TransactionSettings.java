package com.valsalia.sql;

import com.valsalia.global.AbstractHashTable;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Collects SET TRANSACTION options into a table keyed 167 for isolation level and 176 for access
 * mode, rejecting repeats. parse turns that table into settings with a Boolean readOnly and an int
 * isolation level.
 */
class TransactionSettings {
	Boolean readOnly = null;
	/**
	 * Kept when key 167 is absent.
	 */
	int isolationLevel = -80298029;
	
	protected static void setOption(AbstractHashTable ht, int key, Object value) throws SQLException {
		// A repeated option is a syntax error with code 270336.
		if (ht.containsKey(key))
			throw SQLState.SQLException(
				"Syntax Error: " +
				"SET TRANSACTION " +
				optionName(key) +
				"properity more than one time.",
				270336);
		ht.put(key, value);
	}
	private static String optionName(int option) {
		switch (option) {
		case 167:
			return "isolation level";
		case 176:
			return "transaction access mode";
		default:
			return "UNKNOWN OPTION " + option;
		}
	}
	protected static TransactionSettings parse(AbstractHashTable ht) throws SQLException {
		TransactionSettings ret = new TransactionSettings();
		// readOnly stays null when no access mode was given.
		if (ht.containsKey(176))
			ret.readOnly = (Boolean) ht.get(176);
		if (ht.containsKey(167)) {
			ret.isolationLevel = ((Number) ht.get(167)).intValue();
		}
		return ret;
	}
}
