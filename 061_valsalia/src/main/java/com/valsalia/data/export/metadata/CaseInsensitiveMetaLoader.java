package com.valsalia.data.export.metadata;

import com.valsalia.data.export.model2.TypeRegistry;

import java.sql.Connection;

class CaseInsensitiveMetaLoader extends JdbcMetaLoader {

  public CaseInsensitiveMetaLoader(Connection connection, TypeRegistry typeMap) {
    super(connection, typeMap);
  }

  /**
   * Table names from JdbcMetaLoader match lookups in any letter case. n1 must not be null.
   */
  protected boolean namesMatch(String n1, String n2) {
    return n1.equalsIgnoreCase(n2);
  }
}
