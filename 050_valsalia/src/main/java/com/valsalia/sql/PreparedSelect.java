package com.valsalia.sql;

/**
 * A DELETE's plan, as ExpressionBinder2.prepareSelect builds it and countMatchedRows runs it: the
 * table open in the state, and the condition that picks the rows.
 */
class PreparedSelect extends ExecutionPlan {
	protected ValueChecker condition;

	protected PreparedSelect(CursorStateBase state, ValueChecker condition) {
		super(state);
		this.condition = condition;
	}
}
