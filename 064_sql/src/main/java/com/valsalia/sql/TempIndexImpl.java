package com.valsalia.sql;

import com.valsalia.concurrent.StatementOptions;

/**
 * A temporary index whose keys are looked up by equality.
 */
public class TempIndexImpl extends TempIndex {
	public TempIndexImpl(int type, String expression, Object column, StatementOptions context) {
		super(type, expression, column, context);
	}
}
