package com.valsalia.sql;

/**
 * An UPDATE's plan, as ExpressionBinder2.prepareRowOp builds it and countAffectedRows runs it:
 * the table open in the state, the condition that picks the rows, the columns set and their
 * values (the positions of the constant ones and of the ones read from the row), the value given
 * to _LockFlag_ (null when not set: true locks the row, false releases it) and whether deleted
 * rows are brought back (_DeletedFlag = false).
 */
class PreparedRowOp extends ExecutionPlan {
	protected ValueChecker condition;
	protected Object lockFlag;
	protected int[] columnIndexes;
	protected Object[] values;
	protected int[] constantIndexes;
	protected int[] expressionIndexes;
	protected boolean undelete;

	protected PreparedRowOp(CursorStateBase state, ValueChecker condition, Object lockFlag, int[] columnIndexes,
			Object[] values, int[] constantIndexes, int[] expressionIndexes, boolean undelete) {
		super(state);
		this.condition = condition;
		this.lockFlag = lockFlag;
		this.columnIndexes = columnIndexes;
		this.values = values;
		this.constantIndexes = constantIndexes;
		this.expressionIndexes = expressionIndexes;
		this.undelete = undelete;
	}
}
