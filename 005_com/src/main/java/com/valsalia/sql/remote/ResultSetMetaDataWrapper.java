/*
 * Presents a remote column-metadata object as a standard JDBC ResultSetMetaData so callers on this
 * side can use ordinary JDBC code. Each metadata method forwards its call, with the column index
 * unchanged, to the RemoteMetaData delegate and returns the delegate's answer as is. A
 * RemoteException from the remote call is turned into an SQLException by SqlErrors, with the code
 * 655616 and the RemoteException as its cause. No answers are cached, so every call is a separate
 * remote round trip. The wrapper methods only ever unwrap to this object itself.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;

import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataWrapper implements ResultSetMetaData {
	/**
	 * Set once by the constructor and never reassigned, so it must be non-null before any metadata
	 * method is called.
	 */
	private RemoteMetaData delegate = null;
	/**
	 * The delegate is stored without checks; a null delegate only fails later, when the first
	 * forwarded call runs.
	 */
	public ResultSetMetaDataWrapper(RemoteMetaData delegate) {
		this.delegate = delegate;
	}
	public int getColumnCount() throws SQLException {
		try {
			// The column index reaches the server without any bounds check here, so only the
			// remote side decides what an out-of-range index does. The catch below follows the
			// same pattern as every other forwarding method.
			return delegate.getColumnCount();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public boolean isAutoIncrement(int column) throws SQLException {
		try {
			return delegate.isAutoIncrement(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public boolean isCaseSensitive(int column) throws SQLException {
		try {
			return delegate.isCaseSensitive(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public boolean isSearchable(int column) throws SQLException {
		try {
			return delegate.isSearchable(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public boolean isCurrency(int column) throws SQLException {
		try {
			return delegate.isCurrency(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public int isNullable(int column) throws SQLException {
		try {
			return delegate.isNullable(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public boolean isSigned(int column) throws SQLException {
		try {
			return delegate.isSigned(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public int getColumnDisplaySize(int column) throws SQLException {
		try {
			return delegate.getColumnDisplaySize(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public String getColumnLabel(int column) throws SQLException {
		try {
			// The label and the name come from two separate remote calls, so the server alone
			// decides whether they differ for a column.
			return delegate.getColumnLabel (column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public String getColumnName(int column) throws SQLException {
		try {
			return delegate.getColumnName(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public String getSchemaName(int column) throws SQLException {
		try {
			return delegate.getSchemaName(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public int getPrecision(int column) throws SQLException {
		try {
			return delegate.getPrecision(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
 	public int getScale(int column) throws SQLException {
		try {
			return delegate.getScale(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public String getTableName(int column) throws SQLException {
		try {
			return delegate.getTableName(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public String getCatalogName(int column) throws SQLException {
		try {
			return delegate.getCatalogName(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public int getColumnType(int column) throws SQLException {
		try {
			// The int type code is passed through unchanged, so it uses the same constants as the
			// server's own metadata.
			return delegate.getColumnType(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public String getColumnTypeName(int column) throws SQLException {
		try {
			return delegate.getColumnTypeName(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public boolean isReadOnly(int column) throws SQLException {
		try {
			return delegate.isReadOnly(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public boolean isWritable(int column) throws SQLException {
		try {
			return delegate.isWritable(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public boolean isDefinitelyWritable(int column) throws SQLException {
		try {
			return delegate.isDefinitelyWritable (column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}
	public String getColumnClassName(int column) throws SQLException {
		try {
			return delegate.getColumnClassName(column);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}		
	}


  // ---- JDBC 4 members ----

  public boolean isWrapperFor(Class<?> type) throws SQLException {
    // True only when this wrapper itself is an instance of type. The delegate is never examined,
    // so asking about RemoteMetaData gives false unless this class also implements it. A null type
    // throws NullPointerException.
    return type.isInstance(this);
  }

  /**
   * Unwrapping only ever yields this object, never the delegate.
   */
  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this)) {
      // For example, unwrap(ResultSetMetaData.class) returns this wrapper cast to that interface.
      return type.cast(this);
    }
    // For example, unwrap(String.class) ends here with the message "Not a wrapper for
    // java.lang.String".
    throw new SQLException("Not a wrapper for " + type.getName());
  }

}
