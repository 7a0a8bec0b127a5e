package com.valsalia.sql;

/**
 * A condition as an index plan step holds it (IndexOptimizer.emitBranch makes one a branch, which
 * named it PlanStep) and AbstractRowCursor matches conditions to indexes by: the operator codes
 * (operators), for each side of a comparison the codes of its operand (paths), the column it
 * names (columns) and its flags, and what the step reads (targets: the index's name and cursor).
 * Written from them.
 */
public class Predicate {
	public int[] operators;
	public int[][] paths;
	public String[] columns;
	public int[] flags;
	public Object[] targets;

	/** Exchanges the two sides, as the expression's swapSides does, so the indexed column is left. */
	public void swap() {
		if (paths != null && paths.length == 2) {
			int[] path = paths[0];
			paths[0] = paths[1];
			paths[1] = path;
		}
		if (columns != null && columns.length == 2) {
			String column = columns[0];
			columns[0] = columns[1];
			columns[1] = column;
		}
		if (flags != null && flags.length == 2) {
			int flag = flags[0];
			flags[0] = flags[1];
			flags[1] = flag;
		}
	}
}
