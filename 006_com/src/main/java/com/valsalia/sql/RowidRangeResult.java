package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.valsalia.collection.RangeList;

import java.sql.SQLException;

/**
 * A row iterator backed by a set of rowid ranges.
 */
public class RowidRangeResult extends RowIterator {

	protected RowidSet rowids;
	/**
	 * Shared between calls; callers lock the array so concurrent scope computations can't
	 * overwrite each other's values.
	 */
	private static final int[] singleScratch = new int[1], pairScratch = new int[2];

	/* ************ More static functions ( represent result rows ) *************** */

	/**
	 * Build a RowIterator with specified range scope. if the size is smaller than 5, will return a ResultRows. Else return
	 * a RowidRangeResult.
	 * @param tablename
	 * @param scope
	 * @return The RowIterator which contains specified scope(s).
	 */
	public final static RowIterator ofScope(String tablename, RangeList scope) {
		scope.normalize(new int[] { 0 }, new boolean[] { false });
		int len = 0;
		for (int i = 0; i < scope.size(); i++) {
			// Inverted ranges are empty and add nothing. Example: ranges [3,5] and [10,10] give
			// len 3 + 1 = 4, which takes the ResultRows path.
			if (scope.getRange(i)[0] > scope.getRange(i)[1]) {
				continue;
			}
			len += scope.getRange(i)[1] - scope.getRange(i)[0] + 1;
		}
		// Fewer than five rows are listed one by one; the inner loop skips inverted ranges because
		// its condition fails at once.
		if (len < 5) {
			IntList list = new IntList(len);
			if (len > 0) {
				for (int i = 0; i < scope.size(); i++) {
					for (int key = scope.getRange(i)[0]; key <= scope.getRange(i)[1]; key++) {
						list.add(key);
					}
				}
			}
			return new ResultRows(tablename, list, 0);
		} else {
			return new RowidRangeResult(tablename, new RowidSet(scope, len), 80);
		}
	}

	/**
	 * Computes the range of the specified bounds restricted by a condition with one value.
	 * @param left
	 * @param right
	 * @param qcode
	 * @param value
	 * @return The calculated range list.
	 */
	protected final static RangeList scopeSingle(int left, int right, int qcode, int value) throws SQLException {
		synchronized (singleScratch) {
			singleScratch[0] = value;
			return scopeOp(left, right, qcode, singleScratch);
		}
	}

	/**
	 * Computes the range of the specified bounds restricted by a condition with two values.
	 * @param left
	 * @param right
	 * @param qcode
	 * @param value
	 * @param value2
	 * @return The calculated range list.
	 */
	protected final static RangeList scopePair(int left, int right, int qcode, int value, int value2) throws SQLException {
		synchronized (pairScratch) {
			pairScratch[0] = value;
			pairScratch[1] = value2;
			return scopeOp(left, right, qcode, pairScratch);
		}
	}

	/**
	 * Narrows [left, right] by one comparison; an unknown qcode throws. "in" returns one
	 * single-value range per value and ignores the bounds. The other operators narrow a bound, so
	 * the range can end up inverted, which ofScope counts as empty.
	 */
	protected final static RangeList scopeOp(int left, int right, int qcode, int[] list) throws SQLException {
		RangeList scope = new RangeList(5);
		switch (qcode) {
			default:
				throw ErrorFactory.create("IntScopeRowidList can't support calculate type " + qcode, 270337);
			case 1081: // in
				for (int i = 0; i < list.length; i++) {
					scope.addRange(list[i], list[i]);
				}
			return scope;
			case 1078: // between
				if (list[0] > left) {
					left = list[0];
				}
				if (list[1] < right) {
					right = list[1];
				}
			break;
			case 1036: // =
			case 1037: // =
				left = right = list[0];
			break;
			case 1033: // >=
				left = Math.max(left, list[0]);
			break;
			case 1031: // >
				left = Math.max(left, list[0] + 1);
			break;
			case 1034: // <=
				right = Math.min(right, list[0]);
			break;
			case 1032: // <
				right = Math.min(right, list[0] - 1);
			break;
			case 1035: // <>
				// Example with bounds 1..10: value 5 gives [1,4] and [6,10]; value 1 gives [2,10];
				// value 10 gives [1,9].
				int s = list[0] - 1;
				int e = list[0] + 1;
				// A value outside the bounds leaves them unchanged.
				if (e <= left || s >= right) {
					break;
				}
				if (s < left) {
					if (e > left) {
						left = e;
					}
					break;
				}
				if (e > right) {
					if (right > s) {
						right = s;
					}
					break;
				}
				scope.addRange(left, s);
				scope.addRange(e, right);
				return scope; // return 2 range.
		}
		scope.addRange(left, right);
		return scope;
	}

	// ********************* Object functions ******************//

	public RowidRangeResult(String tablename, RowidSet rowids, int resultSetType) {
		super(tablename, resultSetType, rowids.byteLength());
		this.rowids = rowids;
	}

	public int getSize() {
		return this.rowids.size();
	}

	public int getByteLength() {
		return this.rowids.byteLength();
	}

	protected int getIndex() {
		return this.rowids.get(this.position);
	}

	public SequenceCursor createCursor(int type) {
		return new BinaryValue(this.rowids, true, selectCode(this, type));
	}

	/**
	 * Create a RowIterator which intersect the left result rows and right result rows.
	 * @param left
	 * @param right
	 * @return The intersect result.
	 */
	protected final static RowIterator intersect(String tablename, RowidRangeResult left, RowidRangeResult right) {
		Object result = RowidSet.intersect(left.rowids, right.rowids);
		if (result instanceof IntList) {
			return new ResultRows(tablename, (IntList) result, left.direction);
		} else {
			return new RowidRangeResult(tablename, (RowidSet) result, left.direction);
		}
	}

	/**
	 * Create a RowIterator which intersect the left result rows and right bitmap scanner.
	 * @param left
	 * @param bootScanner
	 * @return The filter result.
	 */
	protected final static RowIterator filterBy(String tablename, RowidRangeResult left, BitmapScanner bootScanner) {
		// Always yields an explicit row list, whatever the size.
		return new ResultRows(tablename, IntList.filter(left.rowids, bootScanner.bitmap.words()), left.direction);
	}

}
