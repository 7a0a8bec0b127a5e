package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A sequence's loaded state, which Sequences caches: its type and the value it stands at, in that type. Written from
 * Sequences.
 */
class SequenceState {

	int sqlType;

	/** The value the sequence stands at. */
	Object state;

	/** The value a sequence's stored options stand at: its start, in its type. */
	static Object fromOptions(SequenceOptions op) {
		return box(op.sqlType, op.start);
	}

	/**
	 * Takes the next value, the stored start, and advances the start by the increment: past the maximum (or the
	 * minimum where it counts down) a cycling sequence starts again at the other end, another one is exhausted.
	 */
	void apply(SequenceOptions op) throws SQLException {
		if (op.start > op.maxValue || op.start < op.minValue)
			throw SqlErrors.create("The sequence has reached its " + (op.increment > 0 ? "maximum " + op.maxValue
					: "minimum " + op.minValue) + ".", 139264);
		state = box(op.sqlType, op.start);
		long next = op.start + op.increment;
		boolean past = op.increment > 0 ? next > op.maxValue || next < op.start : next < op.minValue || next > op.start;
		if (past && op.cycle)
			next = op.increment > 0 ? op.minValue : op.maxValue;
		op.start = next;
	}

	private static Object box(int sqlType, long value) {
		switch (sqlType) {
		case Types.TINYINT:
			return Byte.valueOf((byte) value);
		case Types.SMALLINT:
			return Short.valueOf((short) value);
		case Types.BIGINT:
			return Long.valueOf(value);
		default:
			return Integer.valueOf((int) value);
		}
	}
}
