package com.valsalia.sql;

/**
 * What a compiled statement keeps to run one command again: the cursor state its tables are open
 * in. DatabaseConnection runs a command through its plan (CompiledSql.getPlan) and caches a
 * statement whose one plan has its table open (state.fields).
 */
abstract class ExecutionPlan {
	protected CursorStateBase state;

	protected ExecutionPlan(CursorStateBase state) {
		this.state = state;
	}

	/** Closes the plan's tables. */
	protected void release(int status) {
		if (state != null) {
			state.release(status);
			state = null;
		}
	}
}
