/*
 * Signature table holding a caller-supplied list, whose two overriding lookups return null for
 * every type instead of consulting the inherited maps.
 */
package com.valsalia.sql.signature;

import com.valsalia.sql.types.SqlType;

import java.util.List;

public class ListSignatureTable extends SignatureTable {
  List     entries   = null;

  public ListSignatureTable(List entries) {
    this.entries    = entries;
  }

  public SqlType getReturnType(SqlType extractedType) {
    return null;
  }

  public SqlType[] getParameterTypes(SqlType extractedType) {
    return null;
  }
}
