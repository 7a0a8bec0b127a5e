package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A sequence as the connections share it: its SQL type, the numbers taken from its file and not
 * handed out yet, and the number NEXTVAL handed out last (what CURRVAL gives).
 */
class SequenceValue {
	int sqlType;
	Number current;
	Vector cache = new Vector();

	/** The file keeps the next number to take, so the last one taken is one step before it. */
	static Number currentValueOf(SequenceOptions opts) {
		return Long.valueOf(opts.start - opts.increment);
	}

	/**
	 * Takes the next opts.cache numbers from opts.start on, a step of the increment apart, and
	 * leaves opts.start at the number after them. Past maxValue (below minValue for a negative
	 * step) a cycling sequence goes on from the other bound; any other stops there.
	 */
	void advance(SequenceOptions opts) throws SQLException {
		long next = opts.start;
		for (int i = 0; i < opts.cache; i++) {
			if (next > opts.maxValue || next < opts.minValue) {
				if (!opts.cycle) {
					if (i > 0)
						break;
					throw ErrorFactory.create("The sequence has reached its limit.", 139264);
				}
				next = opts.increment > 0 ? opts.minValue : opts.maxValue;
			}
			cache.add(Long.valueOf(next));
			next += opts.increment;
		}
		opts.start = next;
	}
}
