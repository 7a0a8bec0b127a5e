/*
 * RowData that carries a ConstraintChecker, which close drops after the base RowData closes.
 */
package com.valsalia.sql;

class ConditionedRowData extends RowData {
	protected ConditionedRowData(StatementResources ss, ConstraintChecker checker) {
		resources = ss;
		this.checker = checker;
	}
	protected transient ConstraintChecker checker = null;

	protected void close(int ref) {
		super.close(ref);
		checker = null;
	}
}
