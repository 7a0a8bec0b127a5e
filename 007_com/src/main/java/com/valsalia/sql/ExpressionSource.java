package com.valsalia.sql;

import com.dorlafen.global.Expression;
import com.dorlafen.global.ListMap;

/**
 * What the parser builds for a flagged table expression with its option lists (a ListMap of
 * option code to list; code 15 holds a single name), as its actions 379 and 380 hand it on.
 */
class ExpressionSource {
   protected final Boolean flag;
   protected final Expression value;
   protected final ListMap options;

   protected ExpressionSource(Boolean flag, Expression value, ListMap options) {
      this.flag = flag;
      this.value = value;
      this.options = options;
   }
}
