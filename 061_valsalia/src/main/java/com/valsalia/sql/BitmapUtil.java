package com.valsalia.sql;

import com.valsalia.global.BitmapSource;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * The records that a condition on the record number itself selects (in no file), written from
 * TableBase.openRowCache, which answers a condition with no index from the numbers first..last of
 * the table's records: the numbers n for which "n kind value" holds (26 and 33 =, 32 <>, 28 >,
 * 29 <, 30 >=, 31 <=, as the table checks a range's bounds with 31), a list's numbers (36), a
 * range's numbers from low to high (37), and the cursor over such a set.
 */
public class BitmapUtil {

	/** The numbers n of first..last for which "n kind value" holds. */
	public static BitmapSource create(int first, int last, int kind, int value) throws SQLException {
		switch (kind) {
		case 26:
		case 33:
			return createForRange(first, last, kind, value, value);
		case 32: {
			BitmapSource rows = createForRange(first, last, kind, first, value - 1);
			rows.set(Math.max(first, value + 1), last);
			return rows;
		}
		case 28:
			return createForRange(first, last, kind, value + 1, last);
		case 29:
			return createForRange(first, last, kind, first, value - 1);
		case 30:
			return createForRange(first, last, kind, value, last);
		case 31:
			return createForRange(first, last, kind, first, value);
		default:
			throw SQLState.SQLException("Inner error on query by record number with operator " + kind,
					393216);
		}
	}

	/** The listed numbers that lie within first..last. */
	public static BitmapSource createForList(int first, int last, int kind, int[] numbers) {
		BitmapSource rows = new BitmapSource(last + 1);
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] >= first && numbers[i] <= last)
				rows.add(numbers[i]);
		}
		return rows;
	}

	/** The numbers from low to high that lie within first..last. */
	public static BitmapSource createForRange(int first, int last, int kind, int low, int high) {
		BitmapSource rows = new BitmapSource(last + 1);
		rows.set(Math.max(first, low), Math.min(last, high));
		return rows;
	}

	/** A cursor over the set's numbers, cached under key. */
	public static IndexCursor toCursor(String key, BitmapSource rows) {
		return new BitmapCursor2(key, rows);
	}
}
