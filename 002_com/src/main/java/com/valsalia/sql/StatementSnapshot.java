/*
 * Captures a query context together with its plan, lock key, result spec and parameter values,
 * types and scales, all given at construction. releaseState runs the superclass release first and
 * then drops the plan, result spec, parameter values and types. The lock key, scales and cacheable
 * flag stay set.
 */
package com.valsalia.sql;

class StatementSnapshot
	extends StatementBase2
{
	protected transient ColumnChecker sqlPlan = null;
	protected transient Object lockKey = null;
	protected transient Object resultSpec;
	protected transient Object[] paramValues = null;
	protected transient int[] paramTypes = null;
	protected transient int[] paramScales = null;
	protected boolean cacheable = false;

	protected StatementSnapshot(QueryContext2 query, ColumnChecker sqlPlan, Object lockKey,
		Object resultSpec, Object[] paramValues, int[] paramTypes, int[] paramScales,boolean cacheable) {
		this.context = query;
		this.sqlPlan = sqlPlan;
		this.lockKey = lockKey;
		this.resultSpec = resultSpec;
		this.paramValues = paramValues;
		this.paramTypes = paramTypes;
		this.paramScales = paramScales;
		this.cacheable = cacheable;
	}

	protected void releaseState(int mode)
	{
		super.releaseState(mode);
		sqlPlan = null;
		resultSpec = null;
		paramValues = null;
		paramTypes = null;
	}
}
