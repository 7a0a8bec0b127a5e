/*
 * Precedence and variable-operand query, implemented by the unary, binary and n-ary expressions.
 */
package com.valsalia.aggregate;

public interface Operated
{
  public abstract int getPrecedence();

  public abstract boolean containsParameter();
}
