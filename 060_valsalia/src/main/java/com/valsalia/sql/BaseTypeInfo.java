/*
 * A BaseNode whose only behaviour is setting node type 176.
 */
package com.valsalia.sql;

class BaseTypeInfo extends BaseNode {
  protected BaseTypeInfo() {
    nodeType = 176;
  }
}
