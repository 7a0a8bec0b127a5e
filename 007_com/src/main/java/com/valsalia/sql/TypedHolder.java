/*
 * Keeps a ColumnRef alongside a flag column built with the fixed first argument 8.
 */
package com.valsalia.sql;

import com.dorlafen.global.Expression;
import com.valsalia.country.ColumnRef;

class TypedHolder extends FlagColumn {
   protected ColumnRef expression;

   protected TypedHolder(final Boolean flag, final Expression owner, final ColumnRef expression) {
      super(8, flag, owner);
      this.expression = expression;
   }
}
