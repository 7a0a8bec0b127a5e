package com.valsalia.e;

/**
 * A function call in a condition or key expression, written from its callers: the parser's
 * actions build one from the function's id and its arguments, the index columns read the id
 * (a key whose function is 61 is padded on the left).
 */
public class FunctionCall {

  final int operator;
  final Object[] operands;

  public FunctionCall(int operator, Object[] operands) {
    this.operator = operator;
    this.operands = operands;
  }

  /** The function's id. */
  public int getOperator() {
    return operator;
  }
}
