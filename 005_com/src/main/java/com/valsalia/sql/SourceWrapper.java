/*
 * Node of kind 13 around a qualified name that also holds an int-keyed options map.
 */
package com.valsalia.sql;

/**
 * 带一个选项表的节点.
 */
class SourceWrapper extends NodeValue {
  protected com.dorlafen.global.IntHashMap options;

  protected SourceWrapper(com.dorlafen.global.QualifiedName expr, com.dorlafen.global.IntHashMap hints) {
    super(13, expr);
    this.options = hints;
  }
}
