/*
 * Parse node of type 71 that pairs an owner name with its values, collected by collectOperands
 * using code 58.
 */
package com.valsalia.sql;

/**
 * A parsed ColumnData request.
 */
class ColumnDataRequest extends BaseNode {

  protected com.valsalia.sql.common.QualifiedName owner;
  protected com.valsalia.global.RecordList data;

  protected ColumnDataRequest(com.valsalia.sql.common.QualifiedName owner, Object values) {
    nodeType=71;
    this.owner = owner;
    data = com.valsalia.encoder.ExpressionOperators.collectOperands(values, 58);
  }
}
