/*
 * Holds the settings of a sequence and builds them from a map of option codes. setOption rejects a
 * code that is given twice. parse fills a fresh object from defaults, type limits and the given
 * options, while alter changes an existing object in place. Both require min < max and min <=
 * start <= max before they apply cache and cycle.
 */
package com.valsalia.sql;

import com.valsalia.global.IntKeyMap;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class SequenceOptions {
	/**
	 * A java.sql.Types code; 4 is INTEGER, which is used when no type option is given.
	 */
	int sqlType = 4;

	long increment = 1L;

	long start;

	long minValue;

	long maxValue;

	/**
	 * Always at least 1 after parse or alter.
	 */
	int cacheSize = 1;

	boolean cycle = false;

	protected static void setOption(IntKeyMap options, int option,
			Object value) throws SQLException {
		// Giving an option twice, for example INCREMENT in two places, throws error 270336 naming
		// that option.
		if (options.containsKey(option)) {
			throw SQLState
					.SQLException("Syntax Error: Set sequence "
							+ optionName(option)
							+ "properity more than one time.",
							270336);
		}

		options.put(option, value);
	}

	private static String optionName(int optionCode) {
		// Turns an option code into the keyword used in error messages; an unknown code is printed
		// with its number.
		switch (optionCode) {
		case 154:
			return "INCREMENT";
		case 155:
			return "MINVALUE";
		case 156:
			return "MAXVALUE";
		case 157:
			return "START";
		case 158:
			return "CACHE";
		case 159:
			return "RESTART";
		case 160:
			return "CYCLE";
		case 97:
			return "AS sqltype";
		}

		return "UNKNOWN OPTION " + optionCode;
	}

	// Sets min, max and start to the range of the sequence type in the direction of the increment.
	private static final void applyTypeLimits(SequenceOptions options)
			throws SQLException {
		if (options.increment == 0L) {
			throw SQLState.SQLException(
					"SEQUENCE\'s increment can\'t be zero.", 139264);
		}

		// java.sql.Types codes: 4 INTEGER, 5 SMALLINT, -6 TINYINT, -5 BIGINT; any other type is
		// rejected.
		switch (options.sqlType) {
		case 4:
			// Example: SMALLINT with increment -3 takes the else branch and gives min -32768, max
			// -1 and start -1.
			if (options.increment > 0L) {
				options.minValue = 1L;
				options.maxValue = 2147483647L;
				options.start = options.minValue;
			} else {
				options.minValue = -2147483648L;
				options.maxValue = -1L;
				options.start = options.maxValue;
			}

			break;

		case 5:
			if (options.increment > 0L) {
				options.minValue = 1L;
				options.maxValue = 32767L;
				options.start = options.minValue;
			} else {
				options.minValue = -32768L;
				options.maxValue = -1L;
				options.start = options.maxValue;
			}

			break;

		case -6:
			if (options.increment > 0L) {
				options.minValue = 1L;
				options.maxValue = 127L;
				options.start = options.minValue;
			} else {
				options.minValue = -128L;
				options.maxValue = -1L;
				options.start = options.maxValue;
			}

			break;

		case -5:
			if (options.increment > 0L) {
				options.minValue = 1L;
				options.maxValue = 9223372036854775807L;
				options.start = options.minValue;
			} else {
				options.minValue = -9223372036854775808L;
				options.maxValue = -1L;
				options.start = options.maxValue;
			}

			break;

		default:
			throw SQLState.SQLException(
					"SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT",
					139264);
		}
	}

	/**
	 * Type and increment are read first because applyTypeLimits depends on both; explicit MINVALUE
	 * and MAXVALUE then override the defaults. A null map gives an INTEGER sequence from 1 to
	 * 2147483647 with step 1, start 1, cache 1 and no cycle.
	 */
	protected static SequenceOptions parse(IntKeyMap options)
			throws SQLException {
		SequenceOptions instance = new SequenceOptions();

		if (options == null) {
			options = new IntKeyMap();
		}

		if (options.containsKey(97)) {
			instance.sqlType = ((Number) options.get(97))
					.intValue();
		}

		if (options.containsKey(154)) {
			instance.increment = ((Number) options
					.get(154)).longValue();
		}

		applyTypeLimits(instance);

		if (options.containsKey(155)) {
			instance.minValue = ((Number) options.get(155))
					.longValue();
		}

		if (options.containsKey(156)) {
			instance.maxValue = ((Number) options.get(156))
					.longValue();
		}

		if (instance.minValue >= instance.maxValue) {
			throw SQLState.SQLException(
					instance.minValue + "(minValue)>=" + instance.maxValue
							+ "(maxValue).", 139264);
		}

		if (options.containsKey(157)) {
			instance.start = ((Number) options.get(157))
					.longValue();
		} else {
			// Recomputed from the bounds after any override, so MINVALUE 10 with a positive
			// increment starts at 10.
			instance.start = instance.increment > 0L ? instance.minValue
					: instance.maxValue;
		}

		if (instance.minValue > instance.start) {
			throw SQLState.SQLException(
					instance.minValue + "(minValue)>" + instance.start
							+ "(start).", 139264);
		}

		if (instance.maxValue < instance.start) {
			throw SQLState.SQLException(
					instance.maxValue + "(maxValue)<" + instance.start
							+ "(start).", 139264);
		}

		if (options.containsKey(158)) {
			instance.cacheSize = ((Number) options
					.get(158)).intValue();
		}

		// A cache size of zero or below falls back to 1.
		if (instance.cacheSize <= 0) {
			instance.cacheSize = 1;
		}

		if (options.containsKey(160)) {
			// Any non-null value turns cycling on; a key mapped to null turns it off.
			instance.cycle = options.get(160) != null;
		}

		return instance;
	}

	/**
	 * Changes options in place, so when a check throws, the fields set before it stay changed. A
	 * new type on its own does not reapply the type limits.
	 */
	protected static void alter(SequenceOptions options, IntKeyMap opts)
			throws SQLException {
		if (opts == null) {
			opts = new IntKeyMap();
		}

		if (opts.containsKey(97)) {
			options.sqlType = ((Number) opts.get(97))
					.intValue();
		}

		if (opts.containsKey(154)) {
			// Example: going from increment 1 to -1 gives a product of -1, so bounds and start are
			// reset to the negative range; going from 1 to 5 gives 5, and the old bounds stay.
			long oldInc = options.increment;
			options.increment = ((Number) opts
					.get(154)).longValue();

			// The limits are reset only when the direction of the increment changes.
			if (options.increment * oldInc <= 0L) {
				applyTypeLimits(options);
			}
		}

		if (opts.containsKey(155)) {
			options.minValue = ((Number) opts.get(155))
					.longValue();
		}

		if (opts.containsKey(156)) {
			options.maxValue = ((Number) opts.get(156))
					.longValue();
		}

		if (options.minValue >= options.maxValue) {
			throw SQLState.SQLException(
					options.minValue + "(minValue)>=" + options.maxValue
							+ "(maxValue).", 139264);
		}

		// alter moves the start value through RESTART (159); code 157 is read only by parse.
		if (opts.containsKey(159)) {
			options.start = ((Number) opts.get(159))
					.longValue();
		}

		if (options.minValue > options.start) {
			throw SQLState.SQLException(
					options.minValue + "(minValue)>" + options.start
							+ "(start).", 139264);
		}

		if (options.maxValue < options.start) {
			throw SQLState.SQLException(
					options.maxValue + "(maxValue)<" + options.start
							+ "(start).", 139264);
		}

		if (opts.containsKey(158)) {
			options.cacheSize = ((Number) opts.get(158))
					.intValue();
		}

		if (options.cacheSize <= 0) {
			options.cacheSize = 1;
		}

		if (opts.containsKey(160)) {
			options.cycle = opts.get(160) != null;
		}
	}
}
