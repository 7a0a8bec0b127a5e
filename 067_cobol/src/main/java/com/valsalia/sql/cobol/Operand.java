/*
 * Pairs an integer key with either an int index or an object payload, set by separate
 * constructors.
 */
package com.valsalia.sql.cobol;

class Operand {
  int key;
  int index;
  Object payload;

  protected Operand(int key, int index) {
    this.key = key;
    this.index = index;
  }

  protected Operand(int key, Object value) {
    this.key = key;
    this.payload = value;
  }
}
