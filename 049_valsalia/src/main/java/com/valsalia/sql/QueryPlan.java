/*
 * Expression node with opCode 70 that carries the parts of a query: target, source, operand values
 * and types, built from those four objects or from a keyed row list alone.
 */
package com.valsalia.sql;

import com.valsalia.expression.Evaluator;

class QueryPlan extends ExpressionBase {
  protected com.valsalia.global.ObjectList rows;
  protected Object target;
  protected Object source;
  protected com.valsalia.global.ObjectList operands;
  protected com.valsalia.global.ObjectList operandTypes;
  protected com.valsalia.global.ObjectList lhs;
  protected Object firstValue;
  protected com.valsalia.global.ObjectList secondValue;
  protected com.valsalia.global.ObjectList selectors;
  protected Boolean ascending;
  protected com.valsalia.global.ObjectList thirdValue;
  protected com.valsalia.global.ObjectList resultTypes;
  protected KeyedRowList keyedRows;
  protected boolean flagged;
  protected QueryPlan(final Object tableName, final Object wildcard,
                          final com.valsalia.global.ObjectList values,
                          final com.valsalia.global.ObjectList type) {
    opCode = 70;
    this.target = tableName;
    this.source = wildcard;
    this.operands = values;
    this.operandTypes = type;
  }

  /**
   * Fills in the remaining parts: rows as given, while last, next[1] and impl each become operand
   * lists through Evaluator.toOperandList with 59; a non-null next needs at least two entries.
   */
  protected void bind(final com.valsalia.global.ObjectList first, final Object last, final Object[] next,
                      final com.valsalia.global.ObjectList sign, final Boolean flag,
                      final Object impl) {
    this.rows = first;
    lhs = Evaluator.toOperandList(last, 59);
    if (next != null) {
      firstValue = next[0];
      secondValue = Evaluator.toOperandList(next[1], 59);
    }
    selectors = sign;
    // ascending and thirdValue are set only when selectors is not null; otherwise they stay null.
    if (sign != null) {
      ascending = flag;
      thirdValue = Evaluator.toOperandList(impl, 59);
    }
  }

  protected QueryPlan(final KeyedRowList list) {
    opCode = 70;
    keyedRows = list;
  }
}
