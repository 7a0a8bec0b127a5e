package com.valsalia.sql;

import com.valsalia.expression.ValueType;

class TypedValue extends ExpressionBase {
  protected String label2;
  protected Boolean flag;
  protected ValueType descriptor;

  protected TypedValue(String label, Boolean formatValue, ValueType type) {
    // Every TypedValue gets opCode 5.
    this.opCode = 5;
    this.label2 = label;
    this.flag = formatValue;
    this.descriptor = type;
  }

}
