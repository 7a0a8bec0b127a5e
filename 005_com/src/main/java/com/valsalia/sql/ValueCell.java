package com.valsalia.sql;

import com.valsalia.value.ColumnRef2;

/**
 * The CONNECT BY part of a SELECT: the prior expression and the expression it is matched with,
 * the NOCYCLE flag, the condition that finds children through an index, and the LEVEL column
 * that the recursion sets.
 */
class ValueCell {
	/** NOCYCLE: a row met again is skipped instead of failing. */
	protected boolean ascending;
	/** The expression whose value on a parent row the children must match. */
	protected Object distinct;
	/** The expression each candidate child is tested with. */
	protected Object column;
	/** The condition looking children up through an index; its right side takes the key. */
	protected Condition expression;
	/** The LEVEL pseudo-column, set to the depth of each row found. */
	protected ColumnRef2 levelColumn;
}
