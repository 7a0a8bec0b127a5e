package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;

/**
 * What the parser builds for an expression with an optional parenthesised list and a trailing
 * part (actions 76 and 77); a null list marks the form without the list.
 */
class ExpressionItem {
   protected final Expression expression;
   protected final ExprList list;
   protected final Object extra;

   protected ExpressionItem(Expression expression, ExprList list, Object extra) {
      this.expression = expression;
      this.list = list;
      this.extra = extra;
   }
}
