/*
 * Represents a set of row ids as sorted integer ranges and builds such sets from comparison codes.
 * calcScopeArray narrows an inclusive range [i, j] by an operand and returns the result as a
 * RangeList, and fromRanges turns a RangeList into a column. Small sets become explicit id lists
 * (DerivedColumnVector), larger ones stay as ranges. Intersections pick the list or range form
 * from what IntRangeSet.intersect returns.
 */
package com.valsalia.sql;

import com.valsalia.collection.RangeList;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class RowIdScope extends ColumnVector {

	/**
	 * Shared scratch operand arrays; callers lock them so concurrent calls cannot overwrite each
	 * other's operand before calcScopeArray reads it.
	 */
	private static final int singleScope[] = new int[1];

	private static final int pairScope[] = new int[2];

	protected IntRangeSet scope;

	/**
	 * Counts ids only in ranges whose start is not past their end. Example: ranges 1 to 2 and 5 to
	 * 5 give a count of 3 and the list 1, 2, 5; a single range 1 to 10 gives 10 and stays a range
	 * set.
	 */
	public static final ColumnVector fromRanges(String s, RangeList RangeList) {
		RangeList.sort(new int[] { 0 }, new boolean[] { false });
		int count = 0;
		for (int i = 0; i < RangeList.rangeCount(); i++) {
			if (RangeList.range(i)[0] <= RangeList.range(i)[1]) {
				count += (RangeList.range(i)[1] - RangeList.range(i)[0]) + 1;
			}
		}

		// Fewer than five ids are expanded into an explicit list of kind 0; otherwise the ranges
		// are kept with kind 91.
		if (count < 5) {
			IntList list = new IntList(count);
			if (count > 0) {
				for (int j = 0; j < RangeList.rangeCount(); j++) {
					for (int k = RangeList.range(j)[0]; k <= RangeList.range(j)[1]; k++) {
						list.add(k);
					}

				}

			}
			return new DerivedColumnVector(s, list, 0);
		} else {
			return new RowIdScope(s, new IntRangeSet(RangeList, count), 91);
		}
	}

	public static final RangeList calcScope(int i, int j, int k, int l)
			throws SQLException {
		RangeList RangeList;
		synchronized (singleScope) {
			singleScope[0] = l;
			RangeList = calcScopeArray(i, j, k, singleScope);
		}
		return RangeList;
	}

	protected static final RangeList calcPairScope(int i, int j, int k,
			int l, int i1) throws SQLException {
		RangeList RangeList;
		synchronized (pairScope) {
			pairScope[0] = l;
			pairScope[1] = i1;
			RangeList = calcScopeArray(i, j, k, pairScope);
		}
		return RangeList;
	}

	/**
	 * Codes 28 and 35 reduce the range to the operand alone; 30 and 32 replace the lower bound
	 * with the operand plus one or the operand itself; 31 and 33 do the same to the upper bound
	 * with minus one; 39 tightens both bounds to the operand pair. Any other unlisted code throws.
	 */
	protected static final RangeList calcScopeArray(int i, int j, int k,
			int ai[]) throws SQLException {
		RangeList RangeList = new RangeList(5);
		switch ( k) {
		case 28:
		case 35: {
			i = j = ai[0];
			break;
		}
		case 30:{
			i = ai[0] + 1;
			break;
		}
		case 32:
			i = ai[0];
			break;

		case 33:
			j = ai[0];
			break;
		
		
		case 31:
			j = ai[0] - 1;
			break;

		case 39:
			if (ai[0] > i) {
				i = ai[0];
			}
			if (ai[1] < j) {
				j = ai[1];
			}
			break;

		// Each operand becomes its own one-value range and the incoming bounds are ignored.
		case 38:
			for (int l = 0; l < ai.length; l++) {
				RangeList.addRange(ai[l], ai[l]);
			}

			return  RangeList;

		// Removes one value: outside [i, j] the range is kept whole, at an end that end moves in
		// by one, and inside it splits, so [1, 10] without 4 gives [1, 3] and [5, 10].
		case 34: {
			int j1 = ai[0] - 1;
			int i1 = ai[0] + 1;
			if (i1 <= i || j1 >= j) {
				break;
			}
			if (j1 < i) {
				if (i1 > i) {
					i = i1;
				}
				break;
			}
			if (i1 > j) {
				if (j > j1) {
					j = j1;
				}
				break;
			}
			RangeList.addRange(i, j1);
			RangeList.addRange(i1, j);
			return  RangeList;
		}

		default:
			throw SQLState.SQLException(
					(new StringBuilder())
							.append("IntScopeRowidList can't support calculate type ")
							.append( k).toString(), 270337);
		}
		RangeList.addRange(i, j);
		return RangeList;
	}

	public RowIdScope(String s, IntRangeSet IntRangeSet,
			int i) {
		super(s, i, IntRangeSet.byteLength());
		this.scope = IntRangeSet;
	}

	@Override
	public int getCount() {
		return scope.size();
	}

	@Override
	public int getByteLength() {
		return scope.byteLength();
	}

	@Override
	protected int getCurrentLength() {
		return scope.get(position);
	}

	@Override
	public ScrollableCursor sliceAt(int i) {
		return new StreamValue(scope, true, pickEscapeChar(this, i));
	}

	/**
	 * The result keeps the first operand's kind, whichever form it takes.
	 */
	protected static final ColumnVector intersect(
			String s, RowIdScope intscopesubset,
			RowIdScope intscopesubset1) {
		Object obj = IntRangeSet.intersect(intscopesubset.scope,
				intscopesubset1.scope);
		if (obj instanceof IntList) {
			return new DerivedColumnVector( s, (IntList) obj,
					intscopesubset.kind);
		} else {
			return new RowIdScope(s, (IntRangeSet) obj,
					intscopesubset.kind);
		}
	}

	/** The row ids of s within range r (ExpressionBinder2.joinTables). */
	protected static final ColumnVector joinRange(String name, RowIdScope s, RangeColumnVector r) {
		return RangeColumnVector.joinWith(name, r, s.scope);
	}

	/**
	 * Intersecting with an explicit list always yields a list column.
	 */
	protected static final ColumnVector restrictTo(
			String s, RowIdScope intscopesubset,
			DerivedColumnVector rowIdList) {
		IntList list = IntList.intersect(intscopesubset.scope,
				rowIdList.range);
		return new DerivedColumnVector( s, list, intscopesubset.kind);
	}

}
