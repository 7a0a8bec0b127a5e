package com.valsalia.aggregate;

/**
 * One term of a condition on a column (missing from the first commit, written from its callers):
 * the column expression it names, its operator code (1036 =, 1081 a list of values) and the value
 * or array of values it compares with. RowFilter turns it into an index condition and
 * IndexExpressionBuilder spreads its values over the key columns.
 */
public class TypedValue {
	public Object name;
	public int type;
	public Object value;
}
