/*
 * Row data for a prepared statement that holds column indexes, value and parameter arrays, a
 * QueryPlan and an expression item until close.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionItem;

class PreparedRowData extends RowData {
	protected PreparedRowData(StatementResources ss, int [] tableOffsetIndex,
			Object [][] expression, Object [][] value2, QueryPlan planes, ExpressionItem blobField) 
	{
		resources = ss;
		columnIndexes = tableOffsetIndex;
		rowValues = expression;
		rowParams = value2;
		lob = planes;
		sink = blobField;
	}

	protected transient int[] columnIndexes;
	protected transient Object[][] rowValues;
	protected transient Object [][]rowParams = null;
	protected transient QueryPlan lob;
	protected transient ExpressionItem sink;
	protected void close(int ref) {
		super.close(ref);
		columnIndexes = null;
		rowValues = null;
		rowParams = null;
		// The QueryPlan is released with the same ref before being dropped; the other fields are
		// only cleared.
		if (lob != null) {
			lob.release(ref);
			lob = null;
		}
		sink = null;
	}
}
