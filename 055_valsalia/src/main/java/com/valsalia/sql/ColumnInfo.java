/*
 * Describes one column by name, alias, default value and index flag on top of ColumnBase. It also
 * turns a column list and a set of named key columns into index arrays; names are resolved
 * case-insensitively by findColumnIndex.
 */
package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnInfo
    extends ColumnBase
    {

  public String name;
  public String alias;
  public boolean defaultSet = false;
  public Object defaultValue;
  public boolean indexed;

  public String getTypeName() {
    return name;
  }

  /**
   * Marks a default as set even when it is null; a null default also makes the column nullable.
   */
  public void setDefaultValue(Object defaultValue) {
    defaultSet = true;
    this.defaultValue = defaultValue;
    if (defaultValue == null) {
      setNullable(ResultSetMetaData.columnNullable);
    }
  }

  public ColumnInfo(String name, int sqlType, int width, int precision, int scale,
                    String alias) {
    this.name = name;
    setType(sqlType);
    setDefaultDisplaySize(width);
    setSize(precision);
    setScale(scale);
    this.alias = alias;
  }

  protected ColumnInfo(QualifiedName name) {
    readFields(name);
  }

  public void readFields(QualifiedName name) {
    super.copyFrom(name);
    this.name = name.getName();
  }

  /**
   * Returns null when no index is collected. Otherwise result[0] holds the named columns plus
   * read-only ones, and result[1] holds the writable ones; a slot with no indexes stays null. For
   * example, named key "ID" at index 2 plus a read-only column 0 gives result[0] = {2, 0}.
   */
  protected static int[][] collectKeyColumns(ObjectArrayList names, ObjectArrayList set)
      throws SQLException {
    IntList primaries = new IntList();
    IntList scratch = new IntList();
    int i;

    if (set != null) {
      for (i = 0; i < set.size(); i++) {
        String name = (String) set.get(i);

        int j = findColumnIndex(names, name);
        // An unknown column name aborts the whole call with an SQLException.
        if (j < 0) {
          throw SQLState.SQLException(
              "Invalid primary key column: " + name,
              213249);
        }
        // A column named twice, or named and also read-only, is recorded once.
        if (!primaries.contains(j)) {
          primaries.add(j);
        }
      }
    }

    for (i = 0; i < names.size(); i++) {
      ColumnBase col = (ColumnBase) names.get(i);

      if (col.isReadOnly() && !primaries.contains(i)) {
        primaries.add(i);
      }
      if (col.isWritable() && !scratch.contains(i)) {
        scratch.add(i);
      }
    }

    int[][] result = (int[][]) null;
    if (primaries.size() != 0 || scratch.size() != 0) {
      result = new int[2][];
      if (primaries.size() != 0) {
        result[0] = primaries.toArray();
      }
      if (scratch.size() != 0) {
        result[1] = scratch.toArray();
      }
    }
    return result;
  }

  private static int findColumnIndex(ObjectArrayList cols, String name) {
    for (int i = 0; i < cols.size(); i++) {
      // Casts every element to ColumnInfo, so the list must hold only ColumnInfo objects, even
      // though the loop above reads them as ColumnBase.
      if (name.equalsIgnoreCase( ( (ColumnInfo) cols.get(i)).getTypeName())) {
        return i;
      }
    }
    return -1;
  }

}
