/*
 * Answers JDBC ResultSetMetaData queries from an array of column identifiers, where index 1 maps
 * to the first array element. Every per-column method resolves its column through getColumn, which
 * turns a bad index into an SQLException. It then reads one property from the identifier or from
 * its QualifiedName (table, schema, catalog). A flag given at construction can mark every column
 * read-only, and writability is always the negation of read-only.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * ResultSetMetaData backed by an array of column descriptions.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {
  private boolean readOnly;

  private ObjectIdentifier[] columns;

  private ObjectIdentifier getColumn(int column) throws SQLException {
    try {
      // JDBC columns are 1-based, so column 1 reads columns[0]. Column 0, or one past the length,
      // throws an SQLException with code 217346 instead of the array exception.
      return columns[column - 1];
    } catch (ArrayIndexOutOfBoundsException e) {
      throw SQLState.SQLException("Invalid column index: " + column, 217346);
    }
  }

  private QualifiedName getQualifiedName(int column) throws SQLException {
    return (getColumn(column)).getSchema();
  }

  public ResultSetMetaDataImpl(boolean readOnly, ObjectIdentifier[] columns) {
    this.readOnly = readOnly;
    this.columns = columns;
  }

  public int getColumnCount() throws SQLException {
    return columns.length;
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    return (getColumn(column)).isAutoIncrement();
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    // Case sensitivity depends only on the column's type code, not on its data.
    return ObjectIdentifier.isCaseSensitiveType(getColumnType(column));
  }

  public boolean isSearchable(int column) throws SQLException {
    // Every column reports searchable, whatever the identifier holds.
    return true;
  }

  public boolean isCurrency(int column) throws SQLException {
    // A column counts as currency only when its type code is 1112.
    return (getColumn(column)).size() == 1112;
  }

  public int isNullable(int column) throws SQLException {
    return (getColumn(column)).getNullable();
  }

  public boolean isSigned(int column) throws SQLException {
    return SqlTypes.isSigned((getColumn(column)).size());
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    return (getColumn(column)).getDisplaySize();
  }

  public String getColumnLabel(int column) throws SQLException {
    // Label and name both come from the identifier's toString, so the two always match here.
    return (getColumn(column)).toString();
  }

  public String getColumnName(int column) throws SQLException {
    return (getColumn(column)).toString();
  }

  public String getSchemaName(int column) throws SQLException {
    // A missing schema is reported as an empty string, as are missing table and catalog names
    // below.
    String ret = (getQualifiedName(column)).getSchema();
    return ret == null ? "" : ret;
  }

  public int getPrecision(int column) throws SQLException {
    ObjectIdentifier c = getColumn(column);
    return SqlTypes.getPrecision(c.size(), c);
  }

  public int getScale(int column) throws SQLException {
    ObjectIdentifier c = getColumn(column);
    return SqlTypes.getScale(c.size(), c);
  }

  public String getTableName(int column) throws SQLException {
    String ret = (getQualifiedName(column)).getTableName();
    return ret == null ? "" : ret;
  }

  public String getCatalogName(int column) throws SQLException {
    String ret = (getQualifiedName(column)).getCatalog();
    return ret == null ? "" : ret;
  }

  public int getColumnType(int column) throws SQLException {
    return (getColumn(column)).size();
  }

  public String getColumnTypeName(int column) throws SQLException {
    return (getColumn(column)).getTypeName();
  }

  public boolean isReadOnly(int column) throws SQLException {
    // The whole-set flag wins; when it is false, a column is read-only if its identifier reports
    // isIncomplete.
    return readOnly ? true : (getColumn(column)).isIncomplete();
  }

  public boolean isWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }

  public String getColumnClassName(int column) throws SQLException {
    // The class name is taken from the identifier's key string.
    return (getColumn(column)).getKey();
  }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be returned, since nothing else is wrapped; any interface it
        // does not implement causes a throw.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
