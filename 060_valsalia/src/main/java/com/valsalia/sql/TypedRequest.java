/*
 * Parse node of type 68 holding a qualified target name, a parameter list and an untyped payload,
 * each stored as given.
 */
package com.valsalia.sql;

class TypedRequest extends BaseNode {
  protected com.valsalia.sql.common.QualifiedName target;
  protected com.valsalia.global.RecordList params;
  protected Object payload;

  protected TypedRequest(com.valsalia.sql.common.QualifiedName target, com.valsalia.global.RecordList params, Object payload) {
    this.nodeType = 68;
    this.target = target;
    this.params = params;
    this.payload = payload;
  }
}
