/*
 * create builds parameter metadata from the statement holders and p; the instance fields are not
 * read by it.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

class ParameterMetaDataFactory {
  int magic = -80298029;
  com.valsalia.sql.common.ParameterHandler handler = null;
  String label;
  int version = 1;

  public static ParameterMetaData
      create(StatementHolder[] sqls, int p) throws SQLException {
    return new HxttParameterMetaData(
        sqls, p);
  }
}
