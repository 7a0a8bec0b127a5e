package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableName;

/**
 * The statement that adds a new table's constraints once its file exists.
 */
public final class ConstraintSql {
  private ConstraintSql() {
  }

  /**
   * One ALTER TABLE ... ADD CONSTRAINT ... UNIQUE (...) for each constraint, a constraint being the
   * list of its column names; null when there is none.
   */
  public static String build(TableName table, ObjectList[] constraints) {
    if (constraints == null) {
      return null;
    }
    StringBuilder sql = new StringBuilder();
    for (int i = 0; i < constraints.length; i++) {
      ObjectList columns = constraints[i];
      if (columns == null || columns.isEmpty()) {
        continue;
      }
      if (sql.length() > 0) {
        sql.append(';');
      }
      sql.append("ALTER TABLE ").append(quote(table.getLocation())).append(" ADD CONSTRAINT ")
          .append(quote(table.getName() + "_c" + (i + 1))).append(" UNIQUE (");
      for (int c = 0; c < columns.size(); c++) {
        sql.append(c > 0 ? "," : "").append(quote(String.valueOf(columns.get(c))));
      }
      sql.append(')');
    }
    return sql.length() == 0 ? null : sql.toString();
  }

  private static String quote(String name) {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }
}
