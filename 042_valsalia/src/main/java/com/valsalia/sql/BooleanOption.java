/*
 * Holds a boolean value with its record set context, fixing the expression type at 11.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.RecordSetContext;

class BooleanOption extends ExpressionBase {
  protected RecordSetContext context;
  protected Boolean value;

  protected BooleanOption(RecordSetContext context, Boolean value) {
    this.type = 11;
    this.context = context;
    this.value = value;
  }
}
