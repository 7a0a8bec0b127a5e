/*
 * Record type identified by a name, with type code 172.
 */
package com.valsalia.sql;

class NamedType
    extends RecordBase{
  String typeName;

  protected NamedType(String typeName) {
    super();
    this.typeCode=172;
    this.typeName=typeName;
  }
}
