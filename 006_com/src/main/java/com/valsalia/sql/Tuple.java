package com.valsalia.sql;

/**
 * One condition as the join planner scores it: the ids of the sources it touches, its one or two
 * operand values, for each value the source slots it references, its column name and its flags.
 */
class Tuple {
	protected int[] ids;
	protected Object[] values;
	protected int[][] refs;
	protected String[] names;
	protected int[] flags;
}
