package com.valsalia.expr;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A parameter marker of a statement: the slot of the statement's parameter row its value is in
 * (getParameterIndex), as AbstractConnection reads a batch insert's markers and
 * CallableStatementImpl a procedure call's arguments (which named it getOffset). Written from them.
 */
public class BoundExpression {
	private final int parameterIndex;

	public BoundExpression(int parameterIndex) {
		this.parameterIndex = parameterIndex;
	}

	public int getParameterIndex() {
		return parameterIndex;
	}

	/**
	 * Binds the marker to the parameters of the statement run (AbstractConnection's CREATE
	 * DATABASE ... FROM ?), and evaluate gives its value. Binding values to a statement's markers
	 * is the statement engine's work (CompiledSql.bind), which is not in this release, so bind takes
	 * nothing and evaluate stops with SQLFeatureNotSupportedException.
	 */
	public void bind(Object parameters) {
	}

	public Object evaluate(int mode, String charset) throws SQLException {
		throw new SQLFeatureNotSupportedException("The value of parameter " + (parameterIndex + 1) + " needs the statement engine, which is not in this release");
	}
}
