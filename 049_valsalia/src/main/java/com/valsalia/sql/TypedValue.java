/*
 * An expression node with opCode 5 that holds a label, a nullable Boolean flag and a Variable
 * descriptor.
 */
package com.valsalia.sql;

import com.valsalia.expression.Variable;

class TypedValue extends ExpressionBase {
  protected String label2;
  protected Boolean flag;
  protected Variable descriptor;

  protected TypedValue(String label, Boolean formatValue, Variable type) {
    this.opCode = 5;
    this.label2 = label;
    this.flag = formatValue;
    this.descriptor = type;
  }

}
