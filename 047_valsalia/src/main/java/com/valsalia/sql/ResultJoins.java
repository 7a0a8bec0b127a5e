package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.RowBitmap;

/**
 * The rows two conditions of a chain both select (AbstractRowCursor.chainRecord): the rows of the
 * previous result that the partial one holds too, in the previous result's order. Written from
 * AbstractRowCursor.
 */
public class ResultJoins {

	/** The status codes of an operand's code list, in their sorted order; slots are 0 or more. */
	private static final int PARAMETER = -2147483546, RENAME = -2147483545, CONSTANT = -2147483544,
			NULLABLE = -2147483543, MIXED = -2147483542, PARAMETER_SLOT = -2147483541;

	private ResultJoins() {
	}

	/**
	 * The one code a condition's or operand's sorted code list (IntList.endTerm) comes to, which
	 * AbstractRowCursor matches to the slot it plans: a lone parameter is RENAME; constants alone
	 * CONSTANT; a NULLABLE or RENAME code is itself; more than one slot MIXED; one slot after a
	 * parameter PARAMETER_SLOT (the slot is then the list's last code); else the slot.
	 */
	public static int operatorOf(int[] codes) {
		int i = 0;
		boolean parameter = codes[i] == PARAMETER;
		if (parameter && ++i >= codes.length)
			return RENAME;
		if (codes[i] == CONSTANT) {
			if (++i >= codes.length)
				return CONSTANT;
		} else if (codes[i] == NULLABLE) {
			return NULLABLE;
		}
		if (codes[i] == RENAME)
			return RENAME;
		if (codes.length - 1 > i)
			return MIXED;
		return parameter ? PARAMETER_SLOT : codes[i];
	}

	public static CachedResult join(String key, int conditionId, CachedResult previous, CachedResult partial) {
		RowBitmap held = new RowBitmap();
		for (partial.reset(); partial.next();)
			held.set(partial.current());
		IntList rows = new IntList(Math.min(previous.count(), partial.count()) + 1);
		for (previous.reset(); previous.next();)
			if (held.contains(previous.current()))
				rows.add(previous.current());
		return new ListResult(key, rows, previous.order);
	}
}
