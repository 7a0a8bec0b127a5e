/*
 * Builds a DECLARE TABLE node: the table name goes to the superclass as an expression under code
 * 163. appendSql writes the superclass rows first and then one row per column definition.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.sql.Column;

class DeclareTableNode extends FlagColumn {
    protected ExprList columnList;
    protected ExprList constraintList;

    protected DeclareTableNode(String tableName, ExprList columnList, ExprList constraintList) {
        super(163, null, new Expression(tableName));
        this.columnList = columnList;
        this.constraintList = constraintList;
    }

    protected void appendSql(ExprList expr) {
        super.appendSql(expr);
        if (columnList != null) {
          // A null columnList adds nothing beyond the superclass rows. Each element is cast to
          // Column, so any other element type throws ClassCastException.
          for(int k = 0; k < columnList.size(); k++) {
              Column def = (Column) columnList.get(k);
              expr.add(new Object[] {
                  "DECLARE TABLE", "COLUMN", def, value
              });
          }
        }
    }
}
