package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Loaded values of a sequence: currentValue is the last value handed out, increment the step to
 * the next one.
 */
class SequenceCache {
	long increment;
	long currentValue;

	/** The value last handed out by the sequence stored as spec. */
	static long currentValueOf(SequenceSpec spec) {
		return spec.currentValue - spec.increment;
	}

	/**
	 * Takes the next cacheSize values of spec for this cache and moves spec's next value past
	 * them. Past its bounds a cycling sequence starts again at its minimum (its maximum when it
	 * counts down); another one has no more values.
	 */
	void reserveBlock(SequenceSpec spec) throws SQLException {
		long next = spec.currentValue;
		if (next > spec.maxValue || next < spec.minValue) {
			if (!spec.cycle)
				throw SQLState.SQLException("The sequence reached its " + (spec.increment > 0 ? "maximum" : "minimum")
						+ " value.", 139264);
			next = spec.increment > 0 ? spec.minValue : spec.maxValue;
		}
		currentValue = next - spec.increment;
		spec.currentValue = next + spec.cacheSize * spec.increment;
	}
}
