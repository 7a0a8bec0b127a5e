/*
 * Registers a JDBC driver that opens remote connections in two ways: server type 3 through an RMI
 * registry stub, and every other type through a shared RemoteConnector socket link. Both paths
 * return a RemoteConnection2 after one doTransaction(200, ...) call whose failure is ignored.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.SQLState;
import com.valsalia.sql.HxttDriver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class RemoteDriver extends HxttDriver {

	public RemoteDriver() throws SQLException {
		super(0);
	}

	static {
		HxttDriver.registerDriverInfo(SQLState.Driver_Infos[0][2]);
	}

	/**
	 * @see java.sql.Driver#connect connect
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		// Returns null instead of throwing for a URL it does not accept, a null info, or a parsed
		// config lacking a database name or host.
		if (!acceptsURL(url) || info == null)
			return null;

		ConnectionConfig cc = parseURL(url, info);
		if (cc.dbName == null || cc.host == null)
			return null;

		// Server type 3 goes through the RMI registry; any other value is passed to
		// RemoteConnector, which rejects types other than -1 and 1.
		switch (cc.serverType) {
		default:
			return connectViaConnector(cc, info);
		case 3:
			return connectViaStub(cc, info);
		}
	}

	private Connection connectViaConnector(ConnectionConfig config, Properties info) throws SQLException {
		try {
			// Failures are rethrown as a connect failure whose message includes the original
			// exception.
			RemoteConnection2 rc2 = RemoteConnector.connect(config, info, null);
			try {
				rc2.doTransaction(200, rc2);
			} catch (Throwable ignored) {
			}
			return rc2;
		} catch (SQLException e) {
			throw SQLState.SQLException("Failed to connect to remote database: " + e.toString(), 32768);
		}
	}

	private Connection connectViaStub(ConnectionConfig config, Properties info) throws SQLException {
		RemoteDatabaseStub stub = lookupStub(config, info);
		if (stub == null)
			return null;

		try {
			RemoteConnection2 channel = new RemoteConnection2(stub.connect(config.dbName, info), config, info, null);
			try {
				channel.doTransaction(200, channel);
			} catch (Throwable ignored) {
			}
			return channel;
		} catch (RemoteException e) {
			throw SQLState.SQLException("Failed to connect to remote database: " + e.toString(), 32768);
		}
	}

	/**
	 * Looks up names built from the subprotocol property, the server type's name and the
	 * upper-cased base path, dropping the last path segment after each NotBoundException. Example:
	 * basePath "data/sales/q1" tries .../DATA/SALES/Q1, then .../DATA/SALES, then .../DATA, and
	 * stops when no '/' remains past the first character. A second pass tries the same names again
	 * before giving up.
	 */
	private RemoteDatabaseStub lookupStub(ConnectionConfig config, Properties info) throws SQLException {
		try {
			int lastPos = 0;

			// Only locates the registry; the remote call happens at lookup, where a
			// RemoteException becomes an SQLException.
			Registry registry = LocateRegistry.getRegistry(config.host, config.port);

			String orignalSQLMode = config.properties.getProperty("hxtt.jdbc.subprotocol");
			String path = config.basePath;
			String url = orignalSQLMode + SQLState.Server_Type_Names[config.serverType] + "/" + path.toUpperCase();
			orignalSQLMode = url;
			for (;;) {
				try {
					return (RemoteDatabaseStub) registry.lookup(url);
				} catch (NotBoundException nbe) {
					lastPos = path.lastIndexOf('/');
					if (lastPos > 0) {
						path = path.substring(0, lastPos);
						if (lastPos > 0) {
							url = url.substring(0, url.lastIndexOf('/'));
							continue;
						}
					}
					break;
				}
			}

			path = config.basePath;
			url = orignalSQLMode;
			for (;;) {
				try {
					return (RemoteDatabaseStub) registry.lookup(url);
				} catch (NotBoundException nbe) {
					lastPos = path.lastIndexOf('/');
					if (lastPos > 0) {
						path = path.substring(0, lastPos);
						if (lastPos > 0) {
							url = url.substring(0, url.lastIndexOf('/'));
							continue;
						}
					}
					break;
				}
			}

			throw SQLState.SQLException("Failed to find remote database for " + config.dbName, 32768);
		} catch (RemoteException re) {
			throw SQLState.SQLException("Failed to connect to remote database for " + config.dbName + " because " + re, 32768);
		}
	}

}
