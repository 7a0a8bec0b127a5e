package com.valsalia.expr;

/**
 * The values a statement is run with (its parameters, or the current row), read by position:
 * ColumnRef reads its value here. Written from its callers.
 */
public interface RowSource {
	Object valueAt(int index);
}
