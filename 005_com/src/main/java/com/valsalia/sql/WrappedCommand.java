/*
 * Boolean node of kind 8 over a qualified table name that also holds one column-reference
 * expression.
 */
package com.valsalia.sql;

/**
 * 带一个表达式的节点.
 */
class WrappedCommand extends BooleanNode {
  protected com.valsalia.value.ColumnRef expression;

  protected WrappedCommand(Boolean opcode, com.dorlafen.global.QualifiedName tablename, com.valsalia.value.ColumnRef expression) {
    super(8, opcode, tablename);
    this.expression = expression;
  }
}
