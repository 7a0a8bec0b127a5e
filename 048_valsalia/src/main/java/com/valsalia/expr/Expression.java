/*
 * Lets expression nodes report a type code and whether they are parameterized.
 */
package com.valsalia.expr;

public interface Expression {
	public boolean isParameterized();

	public abstract int getType();
}
