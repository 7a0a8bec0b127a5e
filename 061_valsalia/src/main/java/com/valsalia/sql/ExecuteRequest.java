/*
 * Carries one execution request as a BaseIndex entry of type 70. The first constructor stores the
 * SQL, its target and the positional parameter lists, and bindParams later adds outputs, types,
 * scales and extra parameters. The second constructor only wraps a PendingEntry handler and leaves
 * those fields null.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

class ExecuteRequest
extends BaseIndex
{
	protected ObjectArrayList
	outputs,
	paramIndexes,
	paramValues,
	sqlTypes,
	scales,extraParams,
	extraValues,names;

	protected Object
	sql,target,scale;
	protected Boolean
	keepResults;
	protected boolean
	nullable;

	protected PendingEntry
	handler;

	protected ExecuteRequest(
		Object sql,
		Object target,
		ObjectArrayList
		paramIndexes,
		ObjectArrayList
		paramValues)
	{
		super();
		type=70;
		this.sql=sql;
		this.target=target;
		this.paramIndexes=paramIndexes;
		this.paramValues=paramValues;
	}

	protected void bindParams(
		ObjectArrayList
		outputs,
		Object
		sqlTypes,
		Object[]
		scaleInfo,
		ObjectArrayList
		extraParams,
		Boolean
		keepResults,
		Object
		extraValues)
	{
		this.outputs=outputs;
		this.sqlTypes=com.valsalia.expr.ParamUtil.toList(sqlTypes,59);
		// scaleInfo carries the single scale in slot 0 and the per-parameter scales in slot 1. A
		// null scaleInfo leaves both unset.
		if(scaleInfo!=null)
		{
			this.scale=scaleInfo[0];
			this.scales
			=com.valsalia.expr.ParamUtil.toList(scaleInfo[1],59);
		}
		this.extraParams=extraParams;
		// keepResults and extraValues are recorded only when extra parameters are present.
		if(extraParams!=null)
		{
			this.keepResults=keepResults;
			this.extraValues
			=com.valsalia.expr.ParamUtil.toList(extraValues,59);
		}
	}

	protected ExecuteRequest(
		PendingEntry handler)
	{
		super();
		type=70;
		this.handler=handler;
	}
}
