/*
 * Answers ResultSetMetaData queries from an array of Column descriptions. Each per-column call
 * goes through getColumn, which turns the 1-based index into an array slot, reports a null array
 * as a closed result set and reports an out-of-range index as an invalid index. A few answers are
 * fixed values rather than column data.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.ErrorFactory;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnMetaData
  implements ResultSetMetaData
{
  private boolean updatable;
  private Column[] columns;

  /**
   * Column 1 is slot 0, so an index of 0, or one past the count, gives the invalid-index error.
   */
  private Column getColumn(int column)
    throws SQLException
  {
    try
    {
      return this.columns[(column - 1)]; } catch (ArrayIndexOutOfBoundsException ex) {
    }catch (NullPointerException ex2)
    {
      throw ErrorFactory.create("Failed to access a closed resultSet.", 147456);
    }
    throw ErrorFactory.create(new StringBuffer().append("Invalid column index: ").append(column).toString(), 217346);
  }

  public ColumnMetaData(boolean updatable, Column[] columns) {
    this.updatable = updatable;
    this.columns = columns;
  }

  public int getColumnCount() throws SQLException
  {
    try {
      return this.columns.length; } catch (NullPointerException ex) {
    }
    throw ErrorFactory.create("Failed to access a closed resultSet.", 147456);
  }

  public boolean isAutoIncrement(int column) throws SQLException
  {
    return getColumn(column).isAutoIncrement();
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    // Uses the JDBC type from getColumnType, whereas isCurrency and isSigned test the column's own
    // type code.
    return Column.isCaseSensitiveType(getColumnType(column));
  }

  /**
   * Every column is reported as searchable and every schema as dbo, whatever the column holds.
   */
  public boolean isSearchable(int column) throws SQLException {
    return true;
  }

  public boolean isCurrency(int column) throws SQLException {
    return getColumn(column).getType() == 1112;
  }

  public int isNullable(int column) throws SQLException {
    return getColumn(column).getNullable();
  }

  public boolean isSigned(int column) throws SQLException {
    return LobConverter.isSignedType(getColumn(column).getType());
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    return getColumn(column).getDisplaySize();
  }

  public String getColumnLabel(int column) throws SQLException {
    return getColumn(column).toString();
  }

  public String getColumnName(int column) throws SQLException {
    return getColumn(column).toString();
  }

  public String getSchemaName(int column) throws SQLException {
    return "dbo";
  }

  public int getPrecision(int column) throws SQLException {
    Column col = getColumn(column);
    return LobConverter.getPrecision(col.getType(), col);
  }

  public int getScale(int column) throws SQLException {
    Column col = getColumn(column);
    return LobConverter.getScale(col.getType(), col);
  }

  /**
   * A null table name becomes an empty string, and so does a null catalog name below.
   */
  public String getTableName(int column) throws SQLException {
    String tname = getColumn(column).getTableName();
    return tname == null ? "" : tname;
  }

  public String getCatalogName(int column) throws SQLException {
    String cname = getColumn(column).getCatalogName();
    return cname == null ? "" : cname;
  }

  public int getColumnType(int column) throws SQLException {
    // Maps the column's own type code to a JDBC type through DefaultKeyHolder.
    return DefaultKeyHolder.toJdbcType(getColumn(column).getType());
  }

  public String getColumnTypeName(int column) throws SQLException {
    return getColumn(column).getTypeName();
  }

  public boolean isReadOnly(int column) throws SQLException {
    return getColumn(column).isReadOnly();
  }

  public boolean isWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }

  public String getColumnClassName(int column) throws SQLException {
    return getColumn(column).getClassName();
  }
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  /**
   * Only this object itself can be unwrapped; asking for any interface it does not implement is an
   * error.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 139264);
  }
}
