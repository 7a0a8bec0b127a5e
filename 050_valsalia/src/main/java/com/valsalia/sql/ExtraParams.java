/*
 * Carries a type-72 command's SQL, target and argument lists, while the second constructor records
 * only a LockEntry owner. bindArgs stores the call's arguments, flattening the input and extra
 * pairs on '=', and returns either itself or what a sole binder or resolver argument produces.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

class ExtraParams extends Command {
	protected ObjectList arguments;
	protected Object sql;
	protected Object target;
	protected ObjectList batchArgs;
	protected ObjectList outputArgs;
	protected ObjectList inputArgs;
	protected Object[] paramValues;
	protected ObjectList resultArgs;
	protected Boolean flag;
	protected ObjectList extraArgs;
	protected ObjectList extraOutput;
	protected LockEntry owner;

	protected ExtraParams(Object sql,Object target,ObjectList batchArgs,ObjectList outputArgs) {
		type = 72;
		this.sql = sql;
		this.target = target;
		this.batchArgs = batchArgs;
		this.outputArgs = outputArgs;
	}
	
	protected ExtraParams bindArgs(ObjectList arguments,Object inputPairs,Object[] paramValues,ObjectList resultArgs,Boolean flag,Object extraPairs) throws SQLException {
		this.arguments = arguments;
		this.inputArgs = ExpressionUtil.flattenOperands(inputPairs,'=');
		this.paramValues = paramValues;
		this.resultArgs = resultArgs;
		// flag and extraArgs are only set when result arguments are given; otherwise they keep
		// their previous values.
		if(resultArgs!=null) {
			this.flag = flag;
			this.extraArgs = ExpressionUtil.flattenOperands(extraPairs,'=');
		}
		// Only a single ParamsBinder or ParamsResolver argument takes over; any other shape
		// returns this unchanged.
		if(arguments.size()==1) {
			Object func = arguments.get(0);
			if(func instanceof ParamsBinder) {
				return ((ParamsBinder)func).bind(this);
			} else if(func instanceof ParamsResolver) {
				return ((ParamsResolver)func).resolve(this);
			}
		}
		return this;
	}
	
	protected ExtraParams(LockEntry owner) {
		type = 72;
		this.owner = owner;
	}

}
