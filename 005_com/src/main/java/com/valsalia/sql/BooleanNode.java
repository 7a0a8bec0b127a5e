/*
 * Adds a nullable Boolean value to an expression node built from an operator code and a qualified
 * name.
 */
package com.valsalia.sql;

abstract class BooleanNode extends NodeValue {

  /**
   * boolean value of this node.
   */
  protected Boolean flag;


  protected BooleanNode(int op, Boolean flag, com.dorlafen.global.QualifiedName qname) {
    super(op,qname);
   this.flag = flag;
  }
}
