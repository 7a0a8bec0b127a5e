package com.valsalia.sql;

/**
 * The conditions a join binds its cursors by: the values of the conditions, and for each pair of
 * cursors the positions in values of the keys that tie them (valueIndexes) and of the conditions
 * that bound their range (rangeIndexes); a null entry when there are none. A constant set binds
 * nothing.
 */
class ConstraintSet {

	boolean isConstant;

	Object[] values;

	int[][][] valueIndexes;

	int[][][] rangeIndexes;
}
