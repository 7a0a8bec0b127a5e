/*
 * Answers JDBC result-set metadata queries from an array of column descriptors, one per result
 * column. Every per-column method maps the 1-based JDBC index into the array through getColumn.
 * Table-level names come from the column's TableInfo, and null names are returned as empty
 * strings.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 结果集元数据
 */

public class ResultSetMetaDataImpl implements ResultSetMetaData {
  /**
   * When true, every column reports read-only regardless of its own flag.
   */
  private boolean readOnly;
  /**
   * 结果集元数据字段信息
   */
  private QualifiedName[] columns;

  private QualifiedName getColumn(int column) throws SQLException {
    try {
      // JDBC numbers columns from 1, so column 1 reads columns[0]. An index of 0 or one past the
      // length becomes an SQLException with code 217346 rather than an array error.
      return columns[column - 1];
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      throw SQLState.SQLException("Invalid column index: " + column, 217346);
    }
  }

  private TableInfo getTableInfo(int column) throws SQLException {
    return getColumn(column).getSchema();
  }

  public ResultSetMetaDataImpl(boolean readOnly, QualifiedName[] columns) {
    this.readOnly = readOnly;
    this.columns = columns;
  }

  public int getColumnCount() throws SQLException {
    return columns.length;
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    return getColumn(column).isAutoIncrement();
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    // Decided from the column's type code alone.
    return QualifiedName.isCaseSensitiveType(getColumnType(column));
  }

  public boolean isSearchable(int column) throws SQLException {
    return true;
  }

  public boolean isCurrency(int column) throws SQLException {
    // Only type code 1112 counts as currency.
    return getColumn(column).getType() == 1112;
  }

  public int isNullable(int column) throws SQLException {
    return getColumn(column).getNullable();
  }

  public boolean isSigned(int column) throws SQLException {
    return TypeUtil.isSigned(getColumn(column).getType());
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    QualifiedName f = getColumn(column);
    // NUMERIC and DECIMAL use their declared size when it is positive, so a DECIMAL of size 12
    // returns 12. A size of 0 or less falls through to the type-based display size, as do all
    // other types.
    switch (f.getType()) {
      case Types.NUMERIC:
      case Types.DECIMAL: {
        int size = f.getSize();
        if (size > 0) {
          return size;
        }
      }
    }
    return f.getDisplaySize();
  }

  public String getColumnLabel(int column) throws SQLException {
    // Label and name both use the descriptor's toString, so they never differ.
    return getColumn(column).toString();
  }

  public String getColumnName(int column) throws SQLException {
    return getColumn(column).toString();
  }

  public String getSchemaName(int column) throws SQLException {
    String name = getTableInfo(column).getSchema();
    return (name == null ? "" : name);
  }

  public int getPrecision(int column) throws SQLException {
    QualifiedName f = getColumn(column);
    return TypeUtil.getPrecision(f.getType(), f);
  }

  public int getScale(int column) throws SQLException {
    QualifiedName f = getColumn(column);
    return TypeUtil.getScale(f.getType(), f);
  }

  public String getTableName(int column) throws SQLException {
    String name = getTableInfo(column).getTable();
    return (name == null ? "" : name);
  }

  public String getCatalogName(int column) throws SQLException {
    String name = getTableInfo(column).getCatalog();
    return (name == null ? "" : name);
  }

  public int getColumnType(int column) throws SQLException {
    return getColumn(column).getType();
  }

  public String getColumnTypeName(int column) throws SQLException {
    return getColumn(column).getSqlTypeName();
  }

  public boolean isReadOnly(int column) throws SQLException {
    // The result-set flag is checked first, and either flag being true makes the column read-only.
    // Both writability methods return the opposite of this.
    return this.readOnly || getColumn(column).isReadOnly();
  }

  public boolean isWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }

  public String getColumnClassName(int column) throws SQLException {
    return getColumn(column).getFullName();
  }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped; no delegate is consulted.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
