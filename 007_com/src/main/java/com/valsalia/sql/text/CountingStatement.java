/*
 * Wraps a column so that its display size can come from a shared RowEvaluator. The evaluator
 * travels with assign and is used only when the wrapped column is a text Column.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.Expression;
import com.dorlafen.sql.Column;
import com.valsalia.sql.ResultSource;
import com.valsalia.sql.WrappedColumn;

import java.sql.SQLException;

class CountingStatement extends WrappedColumn {
   transient RowEvaluator counter;

   protected CountingStatement(RowEvaluator evaluator, ResultSource source, Expression expression, int type, String name, Column operand, String label) throws SQLException {
      super(source, expression, type, name, operand, label);
      this.counter = evaluator;
   }

   public void assign(Column operand) {
      super.assign(operand);
      if (operand instanceof CountingStatement) {
         this.counter = ((CountingStatement)operand).counter;
      }

   }

   /**
    * Falls back to the wrapped column's own size when no evaluator is set or when the wrapped
    * value is another column type.
    */
   public int getDisplaySize() {
      return this.counter != null && this.getWrapped() instanceof com.valsalia.sql.text.Column ? this.counter.evaluate((com.valsalia.sql.text.Column)this.getWrapped()) : super.getDisplaySize();
   }
}
