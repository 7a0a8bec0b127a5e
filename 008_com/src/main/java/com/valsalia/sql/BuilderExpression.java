package com.valsalia.sql;

/**
 * Expression that holds an ExpressionBuilder as its source.
 */

class BuilderExpression extends TypedNode {
  ExpressionBuilder source;

  @Override
  protected final Object getValue() {
    return source;
  }

  protected BuilderExpression(ExpressionBuilder source) {
    typeCode = 142;
    this.source = source;
  }

}
