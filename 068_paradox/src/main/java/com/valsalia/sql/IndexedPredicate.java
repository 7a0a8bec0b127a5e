package com.valsalia.sql;

/**
 * A condition of a WHERE clause as the index optimizer sees it: its operator and, for each of its
 * two sides, the operator chain that leads to a column, whether an index may serve it (above 0),
 * and the column's name.
 */
public class IndexedPredicate {
	/** The operator chain of the condition. */
	public int[] operator;
	/** Per side, the operator chain down to its column; null when no index can serve it. */
	public int[][] sides;
	/** Per side, above 0 when an index may serve it. */
	public int[] usable;
	/** Per side, the column's name. */
	public String[] columns;

	public IndexedPredicate(int[] operator, int[][] sides, int[] usable, String[] columns) {
		this.operator = operator;
		this.sides = sides;
		this.usable = usable;
		this.columns = columns;
	}

	/** Swaps the two sides, so that the column stands first. */
	public void swapSides() {
		int[] d = sides[0];
		sides[0] = sides[1];
		sides[1] = d;
		int u = usable[0];
		usable[0] = usable[1];
		usable[1] = u;
		String f = columns[0];
		columns[0] = columns[1];
		columns[1] = f;
	}
}
