package com.valsalia.sql;

/**
 * What a condition offers the index planner: for each of its two sides the column name, the path
 * of the expression to it and a mark (0 once the side is served), and the condition's own flags.
 */
public class IndexSpec {
	public String[] columns;
	public int[][] paths;
	public int[] marks;
	public int[] flags;
	/** For a condition an index emits: the index's name and its key codec. */
	public Object[] args;

	/** Exchanges the two sides, as the condition's operands were. */
	public void swap() {
		String column = columns[0];
		columns[0] = columns[1];
		columns[1] = column;
		int[] path = paths[0];
		paths[0] = paths[1];
		paths[1] = path;
		int mark = marks[0];
		marks[0] = marks[1];
		marks[1] = mark;
	}
}
