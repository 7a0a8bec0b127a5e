/*
 * Collects SET TRANSACTION options into an IntHashMap keyed by field code and turns the map into a
 * TransactionOptions. setOption rejects a second value for the same field with a syntax
 * SQLException. read copies the access mode from key 150 and the isolation level from the key the
 * caller passes.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

class TransactionOptions {
	/**
	 * Stays null when no access mode option was given.
	 */
	Boolean readOnly = null;
	// stays at this value when no isolation level option was given
	int isolationLevel = -80298029;

	protected static void setOption(IntHashMap map, int field, Object value) throws SQLException {
		if (map.containsKey(field))
			throw SqlErrors.createSqlException("Syntax Error: SET TRANSACTION "
					+ optionName(field) + "properity more than one time.", 270336);
		map.put(field, value);
	}

	private static String optionName(int field) {
		switch (field) {
		default:
			return "UNKNOWN OPTION " + field;
		case 142:
		case 141:
			return "isolation level";
		case 150:
			return "transaction access mode";
		}
	}

	protected static TransactionOptions read(int isoField, IntHashMap map)
			throws SQLException {
		TransactionOptions options = new TransactionOptions();
		// The value under 150 must be a Boolean, or the cast throws ClassCastException.
		if (map.containsKey(150))
			options.readOnly = (Boolean) map.get(150);
		// The stored value must be a Number; intValue drops any fraction.
		if (map.containsKey(isoField))
			options.isolationLevel = ((Number) map.get(isoField)).intValue();
		return options;
	}
}
