/*
 * Contract for binding into a DbValues under a name; binding may throw SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface Binder
{
  void bind(DbValues values, String name) throws SQLException;
}
