package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Transaction option settings. 处理SET TRANSACTION 语句的选项
 */
class TransactionOptions {
	/**
	 * Null means key 179 was absent from the options given to fromOptions.
	 */
	Boolean readOnly = null;
	/**
	 * Kept as is by fromOptions whenever key 170 is absent.
	 */
	int isolationLevel = -80298029;

	/**
	 * Set a property, ensuring that each one is only specified once. 设置属性
	 */
	protected static void setOption(IntHashtable options, int option, Object value) throws SQLException {
		// A repeated option code is rejected, so the first value is never overwritten.
		if (options.containsKey(option))
			throw SQLState.SQLException("Syntax Error: SET TRANSACTION " + optionName(option)+"properity more than one time.",
					270336);

		options.put(option, value);
	}

	/**
	 *事务选项字段名称
	 */
	private static String optionName(int option) {
		switch (option) {
		case 170:
			return "isolation level";
		case 179:
			return "transaction access mode";
		}
		return "UNKNOWN OPTION " + option;
	}

	/**
	 * Build TransactionOptions from the data in an IntHashtable; options that
	 * are not present keep their defaults.
	 * 
	 * @param pairs a caller-built IntHashtable keyed by option code
	 */
	protected static TransactionOptions fromOptions(IntHashtable pairs) throws SQLException {
		TransactionOptions result = new TransactionOptions();

		if (pairs.containsKey(179))
			result.readOnly = (Boolean) pairs
					.get(179);

		// The value stored under 170 must be a Number, and the value under 179 a Boolean, or the
		// cast throws.
		if (pairs.containsKey(170))
			result.isolationLevel = ((Number) pairs.get(170))
					.intValue();

		return result;
	}

}
