package com.valsalia.sql.mapping;

import java.util.List;

import com.valsalia.sql.types.SqlType;

/**
 * A mapping that holds its entries in a list; its lookups return null.
 */
public class ListTypeMapping
    extends SqlTypeMapping {
  List mappings = null;

  /**
   * Keeps the caller's list object itself; both lookups below return null instead of reading the
   * base tables.
   */
  public ListTypeMapping(List mappings) {
    this.mappings = mappings;
  }

  public SqlType getPrimaryType(SqlType val) {
    return null;
  }

  public SqlType[] getAllTypes(SqlType var) {
    return null;
  }

}
