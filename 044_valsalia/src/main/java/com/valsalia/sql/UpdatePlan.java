package com.valsalia.sql;

/**
 * A compiled UPDATE: the rows' filter, the columns set and their value expressions (of which the
 * constant ones are evaluated once), the columns that come from other tables, the expression that
 * marks rows deleted and whether deleted rows are brought back.
 */
class UpdatePlan extends AbstractResult {
	protected RowFilter filter;
	protected Object deletedFlag;
	protected int[] columns;
	protected Object[] values;
	protected int[] constantValues;
	protected int[] tableValues;
	protected boolean undelete;

	protected UpdatePlan(ResourceHolder holder, RowFilter filter, Object deletedFlag, int[] columns, Object[] values,
			int[] constantValues, int[] tableValues, boolean undelete) {
		this.resource = holder;
		this.filter = filter;
		this.deletedFlag = deletedFlag;
		this.columns = columns;
		this.values = values;
		this.constantValues = constantValues;
		this.tableValues = tableValues;
		this.undelete = undelete;
	}

	protected void release(int mode) {
		super.release(mode);
		filter = null;
		values = null;
	}
}
