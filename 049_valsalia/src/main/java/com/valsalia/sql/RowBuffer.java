/*
 * Keeps parallel arrays of row values and flags plus pending changes, and compactRows reconciles
 * them. The first pass finds each pending source value among values, copies its flag into
 * nullFlags and moves the matched rows to the front with shiftRows. The second drops unmodified
 * pending rows whose value also appears in defaults. The last runs only when no pending rows
 * remain; it finds source values in defaults and sets dirtyFlags. A pass that matches every
 * pending index clears pendingIndexes.
 */
package com.valsalia.sql;

import com.valsalia.expression.Evaluator;
import com.valsalia.global.ArrayUtil;

class RowBuffer {
	protected int[] keyIndexes = null;
	protected Object[] values = null;
	protected boolean[] nullFlags = null;
	protected int[] offsets = null;
	protected int[] pendingRows = null;
	protected Object[] defaults = null;
	protected boolean[] dirtyFlags = null;
	protected int[] lengths = null;
	protected int[] newIndexes = null;
	protected Object[] sourceValues = null;
	protected boolean[] flags = null;
	protected int[] rowOrder = null;
	protected int[] pendingIndexes = null;
	protected Boolean cachedResult;

	protected final void compactRows() {
		int values_pt = 0;
		boolean[] modifiedValuesHits = this.values == null ? null : new boolean[this.values.length];
		if (this.pendingIndexes != null && this.pendingRows != null) {
			int[] modifiedIndexHits = new int[this.pendingIndexes.length];
			int pt;
			for (pt = 0; pt < modifiedIndexHits.length; pt++) {
				// 跳跃搜索变更的rowValue
				int from = values_pt;
				do {
					// While the hit is already claimed by an earlier pending index, the search
					// restarts after it, so duplicate source values map to distinct rows.
					modifiedIndexHits[pt] = Evaluator.indexOfValue(this.values, this.sourceValues[this.pendingIndexes[pt]], from);
					from = modifiedIndexHits[pt] + 1;
				} while (modifiedIndexHits[pt] >= 0 && ArrayUtil.indexOf(modifiedIndexHits, 0, pt, modifiedIndexHits[pt]) >= 0);
				// One unmatched value stops the loop with pt short of the length, which skips the
				// update below and leaves pendingIndexes set.
				if (modifiedIndexHits[pt] < 0)
					break;
			}

			// 全部修正的rowvalue搜索到
			if (pt == modifiedIndexHits.length) {
				for (int p = 0; p < modifiedIndexHits.length; p++) {
					this.nullFlags[modifiedIndexHits[p]] = this.flags[this.pendingIndexes[p]];
					modifiedValuesHits[modifiedIndexHits[p]] = true;
				}
				// values_pt is 0 here, so the matched rows move to the front in the order they
				// were matched.
				shiftRows(this.values, this.nullFlags, this.offsets, modifiedValuesHits, modifiedIndexHits, values_pt);
				values_pt += modifiedIndexHits.length;
				this.pendingIndexes = null;
			}
		}

		if (this.newIndexes != null && this.pendingRows != null) {
			// Iterating from the end lets ArrayUtil.removeAt drop entries without disturbing the
			// indexes still to visit.
			for (int i = this.pendingRows.length - 1; i >= 0; i--) {
				if (!modifiedValuesHits[this.pendingRows[i]]) {// 如果不是修改的值
					if (Evaluator.indexOfValue(this.defaults, this.values[this.pendingRows[i]], 0) >= 0)
						this.pendingRows = ArrayUtil.removeAt(this.pendingRows, i);
				}
			}
			if (this.pendingRows.length == 0)
				this.pendingRows = null;
		}
		if (this.pendingRows != null) {
			// Any remaining pending row invalidates the cached result.
			this.cachedResult = null;
		}

		// This pass needs pendingIndexes to still be set, so it runs only when the first pass did
		// not match every index.
		if (this.newIndexes != null && this.pendingIndexes != null && this.pendingRows == null) {
			int[] modifiedIndexHits = new int[this.pendingIndexes.length];
			int pt;
			for (pt = 0, values_pt = 0; pt < modifiedIndexHits.length; pt++) {
				// 跳跃搜索变更的rowValue
				modifiedIndexHits[pt] = Evaluator.indexOfValue(this.defaults, this.sourceValues[this.pendingIndexes[pt]], values_pt);
				// Unlike the first pass, each search starts after the previous hit, so the source
				// values must appear in defaults in the same order.
				if (modifiedIndexHits[pt] < 0)
					break;
				else
					values_pt = modifiedIndexHits[pt] + 1;
			}
			// 全部修正的rowvalue搜索到
			if (pt == modifiedIndexHits.length) {
				for (int p = 0; p < modifiedIndexHits.length; p++)
					this.dirtyFlags[modifiedIndexHits[p]] = this.flags[this.pendingIndexes[p]];
				this.pendingIndexes = null;
			}
			return;
		}
	}

	private static void shiftRows(Object[] values, boolean[] nullFlags, // data
			int[] offsets, // deleted
			boolean[] modifiedValuesHits, // modify
			int[] modifiedIndexHits, // order
			int shiftOffset) {
		int rest = values.length - shiftOffset;
		// With at most one row past shiftOffset there is nothing to reorder.
		if (rest <= 1)
			return;
		Object[] safeValues = (Object[]) ArrayUtil.growArray(values, shiftOffset, rest, rest);
		boolean[] safeFlags = (boolean[]) ArrayUtil.growArray(nullFlags, shiftOffset, rest, rest);
		int[] originLength = (int[]) ArrayUtil.growArray((Object) offsets, shiftOffset, rest, rest);
		boolean[] originHits = (boolean[]) ArrayUtil.growArray(modifiedValuesHits, shiftOffset, rest, rest);

		int[] ptRows = (int[]) ArrayUtil.growArray((Object) modifiedIndexHits, 0, modifiedIndexHits.length, rest);
		// ptRows starts as the identity order shiftOffset, shiftOffset+1 and so on; the swaps
		// below then put hit i at slot i.
		for (int i = 0; i < ptRows.length; i++)
			ptRows[i] = shiftOffset + i;
		for (int i = 0; i < modifiedIndexHits.length; i++) {
			int replaceAt = ArrayUtil.indexOf(ptRows, i, ptRows.length, modifiedIndexHits[i]);
			if (replaceAt != i) {
				ptRows[replaceAt] = ptRows[i];
				ptRows[i] = modifiedIndexHits[i];
			}
		}
		// Sorting the slots after the hits keeps the other rows in ascending order; e.g. with
		// shiftOffset 0, four rows and hits [2, 0], the swaps give [2, 0, 1, 3], so the rows end
		// up in the order 2, 0, 1, 3.
		ArrayUtil.sort(ptRows, modifiedIndexHits.length, ptRows.length - modifiedIndexHits.length);
		for (int i = 0; i < ptRows.length; i++) {
			// Only slots whose source row differs are written, and all four parallel arrays move
			// together, so a row keeps its flag, offset and hit mark.
			if (shiftOffset + i != ptRows[i]) {
				values[shiftOffset + i] = safeValues[ptRows[i] - shiftOffset];
				nullFlags[shiftOffset + i] = safeFlags[ptRows[i] - shiftOffset];
				offsets[shiftOffset + i] = originLength[ptRows[i] - shiftOffset];
				modifiedValuesHits[shiftOffset + i] = originHits[ptRows[i] - shiftOffset];
			}
		}
	}
}
