/*
 * Holds a sequence's type, increment, bounds, start, cache size and cycle flag, and builds or
 * alters them from an option map keyed by option code. While options are parsed, setOption rejects
 * any code given twice. fromOptions applies the type and increment, fills bounds derived from the
 * type, and then overlays MINVALUE, MAXVALUE, START, CACHE and CYCLE. It checks that minValue <
 * maxValue and minValue <= start <= maxValue. applyOptions does the same to an existing object,
 * but resets the bounds only when the increment changes sign and takes RESTART in place of START.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import java.sql.SQLException;

class SequenceOptions {
	/**
	 * The defaults are type 4 (the signed 32-bit range in applyTypeDefaults), increment 1, cache 1
	 * and no cycle.
	 */
	int sqlType = 4;
	long increment = 1L;
	long start;
	long minValue;
	long maxValue;
	int cache = 1;
	boolean cycle = false;

	/**
	 * Each option code may appear only once; giving INCREMENT twice, for example, throws a syntax
	 * error that names it.
	 */
	protected static void setOption(IntObjectMap options, int option, Object value) throws SQLException {
		if (options.containsKey(option)) {
			throw ErrorFactory.create(
					(new StringBuffer().append("Syntax Error: Set sequence ").append(getOptionName(option))
							.append("properity more than one time.")).toString(),
					270336);
		} else {
			options.put(option, value);
			return;
		}
	}

	/**
	 * An unknown code is named by its number, so the error still identifies it.
	 */
	private static String getOptionName(int option) {
		switch (option) {
		case 79:
			return "AS sqltype";
		case 127:
			return "INCREMENT";
		case 128:
			return "MINVALUE";
		case 129:
			return "MAXVALUE";
		case 130:
			return "START";
		case 131:
			return "CACHE";
		case 132:
			return "RESTART";
		case 133:
			return "CYCLE";
		default:
			return (new StringBuffer().append("UNKNOWN OPTION ").append(option)).toString();
		}
	}

	private static final void applyTypeDefaults(SequenceOptions seq) throws SQLException {
		// A zero increment is rejected first. Each supported type then takes the positive or
		// negative half of its signed range, according to the increment's sign, and starts at the
		// end nearest zero. For example, type 5 with increment -2 gives -32768 to -1, starting at
		// -1.
		if (seq.increment == 0L)
			throw ErrorFactory.create("SEQUENCE's increment can't be zero.", 139264);
		switch (seq.sqlType) {
		case -6:
			if (seq.increment > 0L) {
				seq.minValue = 1L;
				seq.maxValue = 127L;
				seq.start = seq.minValue;
			} else {
				seq.minValue = -128L;
				seq.maxValue = -1L;
				seq.start = seq.maxValue;
			}
			break;

		case 5:
			if (seq.increment > 0L) {
				seq.minValue = 1L;
				seq.maxValue = 32767L;
				seq.start = seq.minValue;
			} else {
				seq.minValue = -32768L;
				seq.maxValue = -1L;
				seq.start = seq.maxValue;
			}
			break;

		case 4:
			if (seq.increment > 0L) {
				seq.minValue = 1L;
				seq.maxValue = 0x7fffffffL;
				seq.start = seq.minValue;
			} else {
				// These are the signed minima, -2147483648 here and Long.MIN_VALUE for type -5.
				seq.minValue = 0xffffffff80000000L;
				seq.maxValue = -1L;
				seq.start = seq.maxValue;
			}
			break;

		case -5:
			if (seq.increment > 0L) {
				seq.minValue = 1L;
				seq.maxValue = 0x7fffffffffffffffL;
				seq.start = seq.minValue;
			} else {
				seq.minValue = 0x8000000000000000L;
				seq.maxValue = -1L;
				seq.start = seq.maxValue;
			}
			break;

		default:
			throw ErrorFactory.create("SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 139264);
		}
	}

	protected static SequenceOptions fromOptions(IntObjectMap options) throws SQLException {
		SequenceOptions seq = new SequenceOptions();
		if (options == null)
			options = new IntObjectMap();
		if (options.containsKey(79))
			seq.sqlType = ((Number) options.get(79)).intValue();
		if (options.containsKey(127))
			seq.increment = ((Number) options.get(127)).longValue();
		// The type and increment must be set before this call because the defaults depend on both.
		// The explicit bounds come after it so that they override the defaults.
		applyTypeDefaults(seq);
		if (options.containsKey(128))
			seq.minValue = ((Number) options.get(128)).longValue();
		if (options.containsKey(129))
			seq.maxValue = ((Number) options.get(129)).longValue();
		if (seq.minValue >= seq.maxValue)
			throw ErrorFactory.create((new StringBuffer().append(seq.minValue).append("(minValue)>=")
					.append(seq.maxValue).append("(maxValue).")).toString(), 139264);
		// Without START, the start is recomputed from the bounds, which may have been overridden.
		// For example, MINVALUE 10 with increment 1 starts at 10.
		if (options.containsKey(130))
			seq.start = ((Number) options.get(130)).longValue();
		else
			seq.start = seq.increment > 0 ? seq.minValue : seq.maxValue;
		if (seq.minValue > seq.start)
			throw ErrorFactory
					.create((new StringBuffer().append(seq.minValue).append("(minValue)>").append(seq.start)
							.append("(start).")).toString(), 139264);
		if (seq.maxValue < seq.start)
			throw ErrorFactory
					.create((new StringBuffer().append(seq.maxValue).append("(maxValue)<").append(seq.start)
							.append("(start).")).toString(), 139264);
		if (options.containsKey(131))
			seq.cache = ((Number) options.get(131)).intValue();
		// A cache that is zero or negative is raised to 1.
		if (seq.cache <= 0)
			seq.cache = 1;
		// A key mapped to null leaves cycling off.
		if (options.containsKey(133))
			seq.cycle = options.get(133) != null;
		return seq;
	}

	/**
	 * Changes an existing sequence in place. The checks run on the merged values, so a new
	 * MINVALUE is tested against the old maximum and start. Changing only the type keeps the old
	 * bounds.
	 */
	protected static void applyOptions(SequenceOptions seq, IntObjectMap options) throws SQLException {
		if (options == null)
			options = new IntObjectMap();
		if (options.containsKey(79))
			seq.sqlType = ((Number) options.get(79)).intValue();
		if (options.containsKey(127)) {
			long newIncrement = ((Number) options.get(127)).longValue();
			// a sign change of the increment resets the type bounds
			boolean needDefaults = newIncrement * seq.increment <= 0L;
			seq.increment = newIncrement;
			// A new increment of zero also gives a zero product and is then rejected by
			// applyTypeDefaults. A reset also moves start to the type default.
			if (needDefaults)
				applyTypeDefaults(seq);
		}
		if (options.containsKey(128))
			seq.minValue = ((Number) options.get(128)).longValue();
		if (options.containsKey(129))
			seq.maxValue = ((Number) options.get(129)).longValue();
		if (seq.minValue >= seq.maxValue)
			throw ErrorFactory.create((new StringBuffer().append(seq.minValue).append("(minValue)>=")
					.append(seq.maxValue).append("(maxValue).")).toString(), 139264);
		// RESTART replaces the start; without it, the existing start must still fit inside the new
		// bounds.
		if (options.containsKey(132))
			seq.start = ((Number) options.get(132)).longValue();
		if (seq.minValue > seq.start)
			throw ErrorFactory
					.create((new StringBuffer().append(seq.minValue).append("(minValue)>").append(seq.start)
							.append("(start).")).toString(), 139264);
		if (seq.maxValue < seq.start)
			throw ErrorFactory
					.create((new StringBuffer().append(seq.maxValue).append("(maxValue)<").append(seq.start)
							.append("(start).")).toString(), 139264);
		if (options.containsKey(131))
			seq.cache = ((Number) options.get(131)).intValue();
		if (seq.cache <= 0)
			seq.cache = 1;
		if (options.containsKey(133))
			seq.cycle = options.get(133) != null;
	}
}
