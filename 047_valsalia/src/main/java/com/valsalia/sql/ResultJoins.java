package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.RowBitmap;

/**
 * The rows two conditions of a chain both select (AbstractRowCursor.chainRecord): the rows of the
 * previous result that the partial one holds too, in the previous result's order. Written from
 * AbstractRowCursor.
 */
public class ResultJoins {

	private ResultJoins() {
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
