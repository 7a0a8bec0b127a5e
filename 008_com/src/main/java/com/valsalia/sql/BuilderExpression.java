package com.valsalia.sql;

/**
 * Expression that holds an ExpressionBuilder as its source.
 */

class BuilderExpression extends BaseBuffer2 {
  ExpressionBuilder source;

  @Override
  protected final Object getSource() {
    return source;
  }

  protected BuilderExpression(ExpressionBuilder source) {
    type = 142;
    this.source = source;
  }

}
