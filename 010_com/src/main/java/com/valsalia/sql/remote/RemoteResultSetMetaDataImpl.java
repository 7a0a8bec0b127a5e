/*
 * Adapts a remote metadata object to JDBC's ResultSetMetaData by passing each call, with its
 * column index, straight to the remote object and returning its answer unchanged. Nothing is
 * cached, so every query reaches the remote side, even repeated ones. Any RemoteException from a
 * call becomes a SQLException from ErrorFactory with code 655616. Other exceptions from the remote
 * side pass through unchanged. The class keeps no state besides the remote reference set at
 * construction.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ErrorFactory;

import java.rmi.RemoteException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Client-side ResultSetMetaData that forwards every call to the remote metadata object.
 */
public class RemoteResultSetMetaDataImpl implements ResultSetMetaData {
	/**
	 * Set once by the constructor and never reassigned. The constructor does not check it for
	 * null, so a null reference makes every method throw NullPointerException instead of
	 * SQLException.
	 */
	private RemoteResultSetMetaData remote=null;
	
	public RemoteResultSetMetaDataImpl(RemoteResultSetMetaData remote) {
		this.remote=remote;
	}

	/**
	 * The column count comes from the remote side. Valid column arguments for the other methods
	 * are presumably 1 to this count, but this class never checks the range.
	 */
	public int getColumnCount() throws SQLException {
		try {
			return remote.getColumnCount();
		} catch (RemoteException e) {
			// Every method here uses the same code, so callers cannot tell from the code which
			// metadata call failed, only that the remote call did.
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		try {
			return remote.isAutoIncrement(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		try {
			return remote.isCaseSensitive(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isSearchable(int column) throws SQLException {
		try {
			return remote.isSearchable(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isCurrency(int column) throws SQLException {
		try {
			return remote.isCurrency(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * Returns the remote int nullability code as is, with no mapping to local constants.
	 */
	public int isNullable(int column) throws SQLException {
		try {
			return remote.isNullable(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isSigned(int column) throws SQLException {
		try {
			return remote.isSigned(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		try {
			return remote.getColumnDisplaySize(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public String getColumnLabel(int column) throws SQLException {
		try {
			return remote.getColumnLabel(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public String getColumnName(int column) throws SQLException {
		try {
			return remote.getColumnName(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public String getSchemaName(int column) throws SQLException {
		try {
			return remote.getSchemaName(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getPrecision(int column) throws SQLException {
		try {
			return remote.getPrecision(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getScale(int column) throws SQLException {
		try {
			return remote.getScale(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public String getTableName(int column) throws SQLException {
		try {
			return remote.getTableName(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public String getCatalogName(int column) throws SQLException {
		try {
			return remote.getCatalogName(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getColumnType(int column) throws SQLException {
		try {
			return remote.getColumnType(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public String getColumnTypeName(int column) throws SQLException {
		try {
			return remote.getColumnTypeName(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isReadOnly(int column) throws SQLException {
		try {
			return remote.isReadOnly(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isWritable(int column) throws SQLException {
		try {
			return remote.isWritable(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		try {
			return remote.isDefinitelyWritable(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public String getColumnClassName(int column) throws SQLException {
		try {
			return remote.getColumnClassName(column);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * Unlike the statement wrapper, this asks the remote object to unwrap, so the result is
	 * whatever the remote side returns, not this local adapter cast to iface.
	 */
	public Object unwrap(Class iface) throws SQLException {
		try {
			return remote.unwrap(iface);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * The answer describes the remote object, so it can be true for an interface this client-side
	 * adapter does not implement.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {
		try {
			return remote.isWrapperFor(iface);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

}
