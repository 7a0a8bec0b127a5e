/*
 * Abstract base for a connection that extends SessionBase and keeps the driver Properties it was
 * built with. It also carries the JDBC 4 Connection methods its connections share. New CLOBs and
 * BLOBs start empty, and NClob, SQLXML, Array and Struct are refused with
 * SQLFeatureNotSupportedException. Client info, schema and network timeout are held only in fields
 * of this object. abort and isValid are built on close and isClosed.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.global.SerialBlob;
import com.valsalia.global.StringClob;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class ConfiguredDriver extends SessionBase {
	/**
	 * Set once by the constructor and returned as is by getProperties, so later changes the caller
	 * makes to that Properties object show through here.
	 */
	private Properties properties = null;

	protected Properties getProperties() {
		return this.properties;
	}

	protected ConfiguredDriver(ConnectionConfig config, Properties p,
			TransactionCallback callback) {
		super(config, callback);
		this.properties = p;
	}

	// ---- the JDBC 4 methods of java.sql.Connection that its connections share

	private final Properties clientInfo = new Properties();
	/**
	 * Only stored and returned by setSchema and getSchema; nothing in this class passes it on to
	 * statements.
	 */
	private String schema = null;
	/**
	 * Milliseconds, 0 until setNetworkTimeout is called; only the value is kept, and the executor
	 * argument is not used.
	 */
	private int networkTimeout = 0;

	public Clob createClob() throws SQLException {
		return new StringClob("", id.charSet);
	}

	public Blob createBlob() throws SQLException {
		return new SerialBlob(new byte[0], id.charSet);
	}

	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("NClob isn't supported");
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML isn't supported");
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException("Array isn't supported");
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException("Struct isn't supported");
	}

	/**
	 * The timeout is only checked for sign, so 0 and any positive value give the same answer: true
	 * until the connection is closed.
	 */
	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0) {
			throw SQLState.SQLException("Invalid timeout: " + timeout, 139299);
		}
		return !isClosed();
	}

	/**
	 * A null value removes the key, because Properties.setProperty would throw on a null value.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		if (value == null) {
			clientInfo.remove(name);
		} else {
			clientInfo.setProperty(name, value);
		}
	}

	/**
	 * Replaces every entry rather than merging, and a null argument just leaves the client info
	 * empty.
	 */
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		clientInfo.clear();
		if (properties != null) {
			clientInfo.putAll(properties);
		}
	}

	public String getClientInfo(String name) throws SQLException {
		return clientInfo.getProperty(name);
	}

	/**
	 * Returns a copy so callers cannot change this connection's client info through the result.
	 */
	public Properties getClientInfo() throws SQLException {
		Properties copy = new Properties();
		copy.putAll(clientInfo);
		return copy;
	}

	public void setSchema(String schema) throws SQLException {
		this.schema = schema;
	}

	public String getSchema() throws SQLException {
		return schema;
	}

	/**
	 * The executor is only checked for null; close runs at once on the calling thread.
	 */
	public void abort(Executor executor) throws SQLException {
		if (executor == null) {
			throw SQLState.SQLException("Executor is null", 139299);
		}
		close();
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		if (milliseconds < 0) {
			throw SQLState.SQLException("Invalid timeout: " + milliseconds, 139299);
		}
		networkTimeout = milliseconds;
	}

	public int getNetworkTimeout() throws SQLException {
		return networkTimeout;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	/**
	 * Succeeds only when this object itself implements iface; there is no wrapped delegate to fall
	 * back on.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 393216);
	}
}
