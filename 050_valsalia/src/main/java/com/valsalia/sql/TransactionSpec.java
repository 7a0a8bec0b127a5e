package com.valsalia.sql;

import com.valsalia.global.IntHashMap;

/**
 * The options of SET TRANSACTION and START TRANSACTION, as ParserActions collects them under
 * their option ids: 167 the isolation level (a Connection.TRANSACTION_* value) and 176 READ ONLY
 * (TRUE) or READ WRITE (FALSE). DatabaseConnection applies those given.
 */
final class TransactionSpec {
	/** -80298029 while no isolation level is given. */
	int isolation = -80298029;
	Boolean readOnly;

	static void setOption(IntHashMap options, int id, Object value) {
		options.put(id, value);
	}

	static TransactionSpec fromOptions(IntHashMap options) {
		TransactionSpec spec = new TransactionSpec();
		Object level = options.get(167);
		if (level != null)
			spec.isolation = ((Integer) level).intValue();
		spec.readOnly = (Boolean) options.get(176);
		return spec;
	}
}
