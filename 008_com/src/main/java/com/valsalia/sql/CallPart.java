package com.valsalia.sql;

/**
 * A procedure call within a statement: the procedure's name, the parameters written as its
 * arguments, and the parameter that takes its return value ({? = call ...}), if any.
 */
class CallPart {

	String procedureName;

	ParameterMeta[] parts;

	ParameterMeta owner;

	/** The number of arguments written in the call. */
	int getPartCount() {
		return parts == null ? 0 : parts.length;
	}
}
