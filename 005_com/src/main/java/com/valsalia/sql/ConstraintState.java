/*
 * Holds expression values plus index arrays that group them as key conditions and as per-column
 * maps. resolve checks the key expressions, then sorts each (column, expression) pair into
 * primaryMap or secondaryMap by the column's doUpdate result. matchesAt later evaluates the
 * secondary expressions listed for one map slot and column.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;

class ConstraintState {

	protected boolean resolved = false;
	protected boolean pending;

	protected Object[] values = null;
	protected int[] keyIndexes = null;
	protected int[][][] primaryMap = null;
	protected int[][][] secondaryMap = null;
	// (column, expression) index pairs
	protected int[][] pairs = null;
	protected int[][][] savedMaps; // copies of primaryMap[0] and secondaryMap[0]
	protected LazyCell[][] indexes;

	boolean resolve(CacheHolder drs, StorageConfig options) throws SQLException {

		// all key expressions must hold
		if (resolved || !allMatch(values, keyIndexes, options.prefetchCount, options.charset))
			return false;

		// sort each pair into the primary or secondary map
		if (pairs != null) {
			// The first call snapshots slot 0 of both maps; later calls restore them from that
			// snapshot. Repeated resolve calls therefore append to the original lists, not to the
			// previous call's result.
			if (savedMaps == null) {
				savedMaps = new int[][][] { ArrayUtil.deepCopy(primaryMap[0]),
						ArrayUtil.deepCopy(secondaryMap[0]) };
			} else {
				primaryMap[0] = ArrayUtil.deepCopy(savedMaps[0]);
				secondaryMap[0] = ArrayUtil.deepCopy(savedMaps[1]);
			}

			for (int k = 0; k < pairs.length; k++) {
				int ariCol = pairs[k][0];
				AbstractMetaDataSet column = drs.entries[ariCol];
				int exprIdx = pairs[k][1];
				ExprNode expr = (ExprNode) values[exprIdx];

				String text = AbstractTable.getValueText(column, expr.left);

				int ind = column.doUpdate(expr.opCode, text, new Object[] { expr.left, options });
				int[][][] region;
				// A doUpdate result of zero or less, or one with bit 0x80 set, keeps the pair
				// secondary; 0x81 stays secondary. A result of 0x01 moves the pair to primary and
				// replaces the expression with one built by QueryOptimizer.createExpression.
				if (ind <= 0 || (ind & 0x80) != 0) {
					region = secondaryMap;
				} else {
					// move to primary
					region = primaryMap;

					values[exprIdx] = QueryOptimizer.createExpression(column, expr.opCode, expr.left,
							expr.right, text, ExpressionOps.toLiteralString(expr.left), 0);
				}

				// ArrayUtil.append adds exprIdx to this column's list in slot 0 of the chosen map.
				region[0][ariCol] = ArrayUtil.append(region[0][ariCol], exprIdx);

			}
		}
		return true;
	}

	protected boolean matchesAt(int index, int exprId, int secFlags, String labelExpr)
			throws SQLException {
		return allMatch(this.values, secondaryMap[index][exprId], secFlags, labelExpr);
	}

	/**
	 * A null index array counts as all matching. Otherwise evaluation stops at the first
	 * expression whose boolean value is false.
	 */
	private final static boolean allMatch(Object[] values, int exprs[], int secFlags,
			String labelExpr) throws SQLException {
		if (exprs != null) {
			for (int i = 0; i < exprs.length; i++) {
				if (!ExpressionOps.asBoolean(values[exprs[i]], secFlags, labelExpr)) {
					return false;
				}
			}
		}
		return true;
	}

}
