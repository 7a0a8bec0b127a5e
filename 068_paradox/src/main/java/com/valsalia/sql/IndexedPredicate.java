package com.valsalia.sql;

/**
 * A condition of a WHERE clause as the index optimizer sees it: its operator and, for each of its
 * two sides, the operator chain that leads to a column, whether an index may serve it (above 0),
 * and the column's name.
 */
public class IndexedPredicate {
	/** The operator chain of the condition. */
	public int[] a;
	/** Per side, the operator chain down to its column; null when no index can serve it. */
	public int[][] do_;
	/** Per side, above 0 when an index may serve it. */
	public int[] if_;
	/** Per side, the column's name. */
	public String[] for_;

	public IndexedPredicate(int[] operator, int[][] sides, int[] usable, String[] columns) {
		this.a = operator;
		this.do_ = sides;
		this.if_ = usable;
		this.for_ = columns;
	}

	/** Swaps the two sides, so that the column stands first. */
	public void a() {
		int[] d = do_[0];
		do_[0] = do_[1];
		do_[1] = d;
		int u = if_[0];
		if_[0] = if_[1];
		if_[1] = u;
		String f = for_[0];
		for_[0] = for_[1];
		for_[1] = f;
	}
}
