package com.valsalia.sql.cobol;

import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.IndexKey;

import java.sql.SQLException;

class QualifiedName {
  ObjectList parent;
  int registerType;
  String name;
  Object value;

  /**
   * Returns the bare name. A name with parent qualification or a special register type is not
   * accepted here and throws.
   */
  protected String getQualifiedName() throws SQLException {
    if (parent != null)
      throw SQLState.SQLException(
          "Qualified data name contains parent name. Please email support@vendor.example .",
          40960);

    if (registerType != 0)
      throw SQLState.SQLException(
          "Qualified data name is special register type. Please email support@vendor.example .",
          40960);

    return name;
  }

  /**
   * Registers the type of an index key from its compiled expression: a key whose length the
   * index file leaves open takes the length of the column it names.
   */
  protected static void registerType(IndexKey key) {
    if (key.keyLength == 0)
      key.keyLength = com.valsalia.expression.Expressions.getKeyLength(key.expression, 1);
  }

}
