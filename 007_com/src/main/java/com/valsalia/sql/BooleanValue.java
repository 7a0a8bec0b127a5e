/*
 * Token that keeps a Boolean value next to its type and metadata.
 */
package com.valsalia.sql;

class BooleanValue extends ObjectToken {
  protected Boolean booleanValue;

  protected BooleanValue(int type, Boolean value, com.dorlafen.global.Expression meta) {
    super(type, meta);
    this.booleanValue = value;
  }
}
