package com.valsalia.sql;

/**
 * What a condition refers to, beside it in a query's condition list: the column codes it reads
 * (columns, sorted, whose table CursorOps.getTableIndex tells), and per operand its column codes, its
 * key expression and its index flag (0 where it is not to be indexed). A condition built from an
 * index keeps the index's name and cursor in params.
 */
public class OptimizedKey {

	public int[] columns;

	public Object[] params;

	public int[][] operandColumns;

	public String[] keys;

	public int[] flags;

	/** Exchanges the two operands' entries, as the condition's operands are swapped. */
	public void swap() {
		if (operandColumns != null && operandColumns.length == 2) {
			int[] columnsOf = operandColumns[0];
			operandColumns[0] = operandColumns[1];
			operandColumns[1] = columnsOf;
			String key = keys[0];
			keys[0] = keys[1];
			keys[1] = key;
			int flag = flags[0];
			flags[0] = flags[1];
			flags[1] = flag;
		}
	}
}
