/*
 * String expression of type 18 that also holds a Boolean value.
 */
package com.valsalia.sql;

class BooleanField extends StringExpr {
  protected Boolean value7;

  protected BooleanField(Boolean value7,String str) {
    super(18, str);
    this.value7 = value7;
  }
}
