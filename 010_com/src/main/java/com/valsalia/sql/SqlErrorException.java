/*
 * An error expression built from the message text with the fixed code 152.
 */
package com.valsalia.sql;

class SqlErrorException
    extends StringExpr {
  protected SqlErrorException(String errMsg) {
    super(152, errMsg);
  }
}
