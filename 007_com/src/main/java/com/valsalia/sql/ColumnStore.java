/*
 * Keeps parallel arrays over cached row values and key columns, and reconciles pending changes
 * into them in flushPending. Entries named by targets are found by their row key and given their
 * new flag. They are then moved to the front of values together with their flags, positions and
 * moved marks, so all four arrays stay aligned index for index. Pending indexes whose values also
 * occur in keys are then dropped. Once nothing is pending, any targets left over set the dirty
 * flags of the matching keys, and applied targets are set to null.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;
import com.valsalia.country.Operators;

class ColumnStore {
	protected int[] keyIds = null;
	protected Object[] values = null;
	protected boolean[] flags = null;
	protected int[] positions = null;
	protected int[] pendingIndices = null;
	protected Object[] keys = null;
	protected boolean[] dirty = null;
	protected int[] order = null;

	protected int[] newIndices = null;
	protected Object[] rowKeys = null;
	protected boolean[] newFlags = null;

	protected int[] sortedIndices = null;
	protected int[] targets = null;
	protected Boolean pendingFlag;

	protected final void flushPending() {
		int offset = 0;
		boolean[] moved = (values == null) ? null : new boolean[values.length];
		// Every target's key must be found in values before anything changes; a single miss leaves
		// flags, order and targets untouched. offset is still 0 here, so each search starts at the
		// first value.
		if (targets != null && pendingIndices != null) {
			int[] indexes = new int[targets.length];
			int n;
			for (n = 0; n < indexes.length; ++n) {
				indexes[n] = Operators.indexOfValue(values,
						rowKeys[targets[n]], offset);
				if (indexes[n] < 0)
					break;
			}
			if (n == indexes.length) {
				for (int i = 0; i < indexes.length; ++i) {
					flags[indexes[i]] = newFlags[targets[i]];
					moved[indexes[i]] = true;
				}
				// Moves the matched entries to the front in target order, e.g. values [a,b,c,d]
				// with matches at 2 and 0 become [c,a,b,d].
				moveEntries(values, flags, positions, moved, indexes, offset);
				offset += indexes.length;
				targets = null;
			}
		}
		if (newIndices != null && pendingIndices != null) {
			/* 粗略的删除那些在keys也存在的values */
			for (int i = (pendingIndices.length - 1); i >= 0; i--) {
				// Walking backwards means removeAt never shifts an entry not yet visited. An entry
				// is removed only when it was not just moved and its value occurs somewhere in
				// keys.
				if (moved[pendingIndices[i]]
						|| (Operators.indexOfValue(keys, values[pendingIndices[i]],
								0) < 0))
					continue;
				pendingIndices = ArgumentUtil.removeAt(pendingIndices, i);
			}
			// An emptied list becomes null, so the later checks treat it as nothing pending.
			if (pendingIndices.length == 0)
				pendingIndices = null;
		}
		if (pendingIndices != null) {
			pendingFlag = null;
		}
		// Dirty flags are set only when the first step left targets unapplied, newIndices is
		// present and nothing is pending.
		if (newIndices == null || targets == null || pendingIndices != null)
			return;
		int index = 0;
		int[] indexes = new int[targets.length];
		for (int i = 0; i < indexes.length; ++i) {
			// Each search starts just past the previous match, so the keys must appear in keys in
			// target order. With target keys [k1,k2] and keys [k2,k1], k1 is found at 1, the
			// search for k2 starts at 2 and fails, and the method returns with targets kept.
			indexes[i] = Operators.indexOfValue(keys, rowKeys[targets[i]], index);
			if (indexes[i] < 0)
				return;
			index = indexes[i] + 1;
		}
		for (int i = 0; i < indexes.length; ++i)
			dirty[indexes[i]] = newFlags[targets[i]];
		targets = null;
	}

	// 把indexes所指的元素移到offset处,其余元素依次后移
	private static void moveEntries(Object[] values, boolean[] flags, int[] positions,
			boolean[] moved, int[] indexes, int offset) {
		// Only the part of the arrays from offset on is rearranged; with at most one entry there,
		// no order can change. Tail snapshots are taken first because the writes below overwrite
		// the slots they read from.
		int count = values.length - offset;
		if (count <= 1)
			return;
		Object[] values1 = (Object[]) ArgumentUtil.copyRange((Object) values, offset, count, count);
		boolean[] flags1 = (boolean[]) ArgumentUtil.copyRange((Object) flags, offset, count, count);
		int[] positions1 = (int[]) ArgumentUtil.copyRange((Object) positions, offset, count, count);
		boolean[] moved1 = (boolean[]) ArgumentUtil.copyRange((Object) moved, offset, count, count);
		int[] indexes1 = (int[]) ArgumentUtil.copyRange((Object) indexes, 0, indexes.length, count);
		for (int i = 0; i < indexes1.length; i++) {
			indexes1[i] = offset + i;
		}
		// Swaps each wanted index into slot i and pushes the index found there to where the wanted
		// one was, e.g. the tail [0,1,2,3] with indexes [2,0] becomes [2,0,1,3].
		for (int i = 0; i < indexes.length; ++i) {
			int index = ArgumentUtil.indexOf(indexes1, i, indexes1.length, indexes[i]);
			if (index != i) {
				indexes1[index] = indexes1[i];
				indexes1[i] = indexes[i];
			}
		}
		// Sorting the remaining slots restores the original order of the entries that were not
		// moved.
		ArgumentUtil.sortRange(indexes1, indexes.length, indexes1.length - indexes.length);
		// Slot offset+i receives old entry indexes1[i]; a slot whose source is itself is skipped.
		for (int i = 0; i < indexes1.length; i++) {
			if ((offset + i) == indexes1[i])
				continue;
			values[(offset + i)] = values1[indexes1[i] - offset];
			flags[(offset + i)] = flags1[indexes1[i] - offset];
			positions[(offset + i)] = positions1[indexes1[i] - offset];
			moved[(offset + i)] = moved1[indexes1[i] - offset];
		}
	}
}
