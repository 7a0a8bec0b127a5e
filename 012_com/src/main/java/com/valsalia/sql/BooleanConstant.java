/*
 * Column constant that holds a Boolean, passing 18 and the label to ColumnBase.
 */
package com.valsalia.sql;

class BooleanConstant
    extends ColumnBase {
  protected Boolean flag;

  protected BooleanConstant(Boolean flag, String label) {
    super(18, label);
    this.flag = flag;
  }
}
