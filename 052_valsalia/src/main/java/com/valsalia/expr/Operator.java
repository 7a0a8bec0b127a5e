/*
 * Operator nodes report their precedence, used for parenthesizing when rendered, and whether they
 * contain parameters.
 */
package com.valsalia.expr;

public abstract interface Operator
{
  public abstract int getPrecedence();

  public abstract boolean isParameterized();
}
