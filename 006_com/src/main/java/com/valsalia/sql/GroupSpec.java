package com.valsalia.sql;

/**
 * The sort and group spec of a select, as buildSelectPlan's collectors fill it: the DISTINCT
 * keys (selectExprs), the GROUP BY expressions (groupExprs) and the ORDER BY expressions
 * (orderExprs), each with its flags (an ORDER BY term's is DESC) and the table each reads last;
 * the tables in the order the joined rows are walked (indexes); and the positions of each list's
 * keys whose table is among them, each the stage buildSource runs when it is set: GROUP BY
 * (keyGroups), then DISTINCT (resultSpec), then ORDER BY (orderMap; a union's maps its terms to the
 * union's cells).
 */
class GroupSpec {
	protected Object[] selectExprs;
	protected boolean[] selectFlags;
	protected int[] selectIndexes;
	protected Object[] groupExprs;
	protected boolean[] groupFlags;
	protected int[] groupSlots;
	protected Object[] orderExprs;
	protected boolean[] orderFlags;
	protected int[] orderIndexes;
	protected int[] indexes;
	protected int[] keyGroups, resultSpec, orderMap;
	/** WITH ROLLUP (true) or WITH CUBE (false), null for neither. */
	protected Boolean rollup;
	/**
	 * Folds the ORDER BY terms into the DISTINCT or GROUP BY keys where every term is one of them,
	 * after the sibling release's sort spec (005 RowCache.compact), as ColumnKeys prepares a select's
	 * sort: when every ORDER BY term (orderMap) is a DISTINCT key, those keys take the terms'
	 * directions and move to the front, the others keeping their order, and the ORDER BY stage goes
	 * (orderMap null); DISTINCT positions (resultSpec) not just moved whose key is also a GROUP BY
	 * key are dropped, none left dropping the stage; a DISTINCT stage left clears ROLLUP and CUBE;
	 * with no DISTINCT stage, when the ORDER BY terms are GROUP BY keys in the same order, those
	 * keys take the terms' directions and the ORDER BY stage goes.
	 */
	protected void prepare() {
		boolean[] moved = selectExprs == null ? null : new boolean[selectExprs.length];
		if (orderMap != null && resultSpec != null) {
			int[] at = find(selectExprs, false);
			if (at != null) {
				for (int k = 0; k < at.length; k++) {
					selectFlags[at[k]] = orderFlags[orderMap[k]];
					moved[at[k]] = true;
				}
				int[] order = new int[selectExprs.length];
				boolean[] taken = new boolean[order.length];
				int n = 0;
				for (int k = 0; k < at.length; k++)
					if (!taken[at[k]])
						taken[order[n++] = at[k]] = true;
				for (int k = 0; k < order.length; k++)
					if (!taken[k])
						order[n++] = k;
				Object[] exprs = selectExprs.clone();
				boolean[] flags = selectFlags.clone();
				int[] tables = selectIndexes.clone();
				boolean[] marks = moved.clone();
				for (int k = 0; k < order.length; k++) {
					selectExprs[k] = exprs[order[k]];
					selectFlags[k] = flags[order[k]];
					selectIndexes[k] = tables[order[k]];
					moved[k] = marks[order[k]];
				}
				orderMap = null;
			}
		}
		if (keyGroups != null && resultSpec != null) {
			for (int l = resultSpec.length - 1; l >= 0; l--)
				if (!moved[resultSpec[l]] && indexOf(groupExprs, selectExprs[resultSpec[l]], 0) >= 0) {
					int[] kept = new int[resultSpec.length - 1];
					System.arraycopy(resultSpec, 0, kept, 0, l);
					System.arraycopy(resultSpec, l + 1, kept, l, kept.length - l);
					resultSpec = kept;
				}
			if (resultSpec.length == 0)
				resultSpec = null;
		}
		if (resultSpec != null)
			rollup = null;
		if (keyGroups != null && orderMap != null && resultSpec == null) {
			int[] at = find(groupExprs, true);
			if (at != null) {
				for (int k = 0; k < at.length; k++)
					groupFlags[at[k]] = orderFlags[orderMap[k]];
				orderMap = null;
			}
		}
	}

	/** Where each ORDER BY term stands among the keys (in the terms' order when inOrder), else null. */
	private int[] find(Object[] keys, boolean inOrder) {
		int[] at = new int[orderMap.length];
		int from = 0;
		for (int j = 0; j < at.length; j++) {
			at[j] = indexOf(keys, orderExprs[orderMap[j]], from);
			if (at[j] < 0)
				return null;
			if (inOrder)
				from = at[j] + 1;
		}
		return at;
	}

	private static int indexOf(Object[] keys, Object key, int from) {
		for (int i = from; keys != null && i < keys.length; i++)
			if (keys[i] == null ? key == null : keys[i].equals(key))
				return i;
		return -1;
	}
}
