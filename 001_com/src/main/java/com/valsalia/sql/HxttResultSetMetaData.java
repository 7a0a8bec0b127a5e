package com.valsalia.sql;

import com.valsalia.expression.CellValue;
import com.valsalia.expression.ValueUtils;

import java.rmi.RemoteException;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a result set: table columns (ColumnMetaData), expressions and named cells
 * (CellValue), or plain names; or, for a result set on a driver server, that server's answers.
 */
public class HxttResultSetMetaData implements ResultSetMetaData {
  private Object[] columns;
  private HxttResultSetMetaDataInterface remote;

  public HxttResultSetMetaData(Object[] columns) {
    this.columns = columns;
  }

  public HxttResultSetMetaData(HxttResultSetMetaDataInterface remote) {
    this.remote = remote;
  }

  /**
   * The table column behind column (from 1), or null for an expression or a plain name.
   */
  private ColumnMetaData column(int column) {
    Object c = columns[column - 1];
    if (c instanceof CellValue)
      c = ((CellValue) c).getSource();
    return c instanceof ColumnMetaData ? (ColumnMetaData) c : null;
  }

  public boolean isWrapperFor(Class iface) throws SQLException {
    return iface.isInstance(this);
  }

  public Object unwrap(Class iface) throws SQLException {
    if (iface.isInstance(this))
      return this;
    throw new SQLException("Not a wrapper for " + iface.getName(), "Data exception", 139264);
  }

  public int getColumnCount() throws SQLException {
    if (remote != null) {
      try {
        return remote.getColumnCount();
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return columns.length;
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isAutoIncrement(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return false;
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isCaseSensitive(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    int type = getColumnType(column);
    return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR;
  }

  public boolean isSearchable(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isSearchable(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return true;
  }

  public boolean isCurrency(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isCurrency(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return column(column) != null && column(column).isCurrency();
  }

  public int isNullable(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isNullable(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    ColumnMetaData c = column(column);
    return c == null ? columnNullableUnknown : (c.isNullable() ? columnNullable : columnNoNulls);
  }

  public boolean isSigned(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isSigned(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    switch (getColumnType(column)) {
      case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT:
      case Types.TINYINT: case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.OTHER:
        return true;
      default:
        return false;
    }
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getColumnDisplaySize(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return column(column) == null ? 0 : column(column).getSize();
  }

  public String getColumnLabel(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getColumnLabel(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    Object c = columns[column - 1];
    if (c instanceof CellValue && ((CellValue) c).getAlias() != null)
      return ((CellValue) c).getAlias();
    return getColumnName(column);
  }

  public String getColumnName(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getColumnName(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    Object c = columns[column - 1];
    if (column(column) != null)
      return column(column).getName();
    return c instanceof CellValue ? ((CellValue) c).getValueString() : c.toString();
  }

  public String getSchemaName(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getSchemaName(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return "";
  }

  public int getPrecision(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getPrecision(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return column(column) == null ? 0 : column(column).getSize();
  }

  public int getScale(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getScale(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return column(column) == null ? 0 : column(column).getPrecision();
  }

  public String getTableName(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getTableName(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return column(column) == null || column(column).getTableName() == null ? "" : column(column).getTableName();
  }

  public String getCatalogName(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getCatalogName(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return "";
  }

  public int getColumnType(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getColumnType(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return column(column) != null ? column(column).getType() : ValueUtils.sqlTypeOf(columns[column - 1]);
  }

  public String getColumnTypeName(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getColumnTypeName(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    if (column(column) != null)
      return column(column).getTypeName();
    try {
      return JDBCType.valueOf(getColumnType(column)).getName();
    } catch (IllegalArgumentException e) {
      return "OTHER";
    }
  }

  public boolean isReadOnly(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isReadOnly(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return column(column) == null;
  }

  public boolean isWritable(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isWritable(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return column(column) != null;
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.isDefinitelyWritable(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return false;
  }

  public String getColumnClassName(int column) throws SQLException {
    if (remote != null) {
      try {
        return remote.getColumnClassName(column);
      } catch (RemoteException e) {
        throw new SQLException(e.toString(), "Remote database access", 655616);
      }
    }
    return ValueUtils.columnClassName(column(column) != null ? column(column) : columns[column - 1]);
  }
}
