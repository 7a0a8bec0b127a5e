/*
 * Runs a service process around one ServiceRegistry. main builds the single instance, and
 * startService creates the registry from system properties, hands it to HxttDriver, registers it
 * and starts a ServiceThread. The admin methods manage named server definitions through the same
 * registry; if startService never ran, ensureWatcher creates a bare registry for them. stop and
 * shutdown undo the registration and end the thread.
 */
package com.valsalia.sql.admin;

import com.valsalia.msg.RemoteService;
import com.valsalia.msg.ServerInfo;
import com.valsalia.msg.channel.ServiceRegistry;
import com.valsalia.msg.support.RegistryFactory;
import com.valsalia.sql.HxttDriver;

import java.io.File;
import java.sql.SQLException;

public class HxttService {
	protected static HxttService instance = null;
	ServiceThread serverThread = null;
	private ServiceRegistry watcher;

	public static void main(String[] args) {
		try {
			instance = new HxttService();
			instance.startService();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void startService() throws Exception {
		// Each setting comes from a system property and stays null when unset, except the port,
		// which defaults to 8029.
		String url_config = null;
		if (System.getProperty("hxtt.urlconfig") != null)
			url_config = System.getProperty("hxtt.urlconfig");

		String port = "8029";
		if (System.getProperty("hxtt.daemonport") != null) {
			// Parsed only to check the value; a non-numeric value prints the error and keeps the
			// default.
			try {
				port = Integer.parseInt(System.getProperty("hxtt.daemonport"))
						+ "";
			} catch (NumberFormatException nfe) {
				System.err.println(nfe);
			}
		}

		String userPass = null;
		if (System.getProperty("hxtt.daemonpassword") != null) {
			userPass = System.getProperty("hxtt.daemonpassword");
		}

		String socketClass = null;
		if (System.getProperty("hxtt.socketclass") != null) {
			socketClass = System.getProperty("hxtt.socketclass");
		}

		// The registry is bound to localhost with the given port, password, socket class and URL
		// config.
		watcher = RegistryFactory.create(0, "localhost", port, userPass,
				socketClass, url_config, new ServiceEventHandler());

		// Startup order is driver hookup, global registration, then the thread; shutdown undoes
		// the registration before it terminates the thread.
		HxttDriver.setTransactionWatcher(watcher);
		ServiceRegistry.register(watcher);
		serverThread = new ServiceThread();
		serverThread.start();

		System.out.println("HXTT Service started.");
	}

	/**
	 * Static counterpart to main; it does nothing when main has not created an instance.
	 */
	public static void stop(String[] args) {
		if (instance != null) {
			try {
				instance.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("HXTT Service stopped.");
		}
	}

	/**
	 * Unregisters and shuts down the registry, printing and rethrowing any failure; the finally
	 * block still terminates the service thread and requests a garbage collection.
	 */
	protected void shutdown() throws Exception {
		try {
			ServiceRegistry.unregister(watcher);
			watcher.shutdown();

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if (serverThread != null)
				serverThread.terminate();
			System.gc();
		}
	}

	/**
	 * Same as shutdown, but failures are only printed.
	 */
	protected void stopQuietly() {
		try {
			shutdown();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lazily creates a registry with null host, port, password, socket class and config when
	 * startService has not run. If creation throws SQLException, it is rethrown wrapped in an
	 * IllegalStateException.
	 */
	private ServiceRegistry ensureWatcher() {
		if (watcher == null) {
			try {
				watcher = RegistryFactory.create(0, null, null, null, null, null, new ServiceEventHandler());
				HxttDriver.setTransactionWatcher(watcher);
				ServiceRegistry.register(watcher);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}

		return watcher;

	}

	/**
	 * Returns an error message for input it rejects and null on success; an SQLException from
	 * addService still propagates. The checks run in order: empty name or url, a name containing
	 * '_' or '=', logging without a file name, log file creation and writability, duplicate name,
	 * duplicate url.
	 */
	public String createServer(String serverName, String url,
			boolean loadOnDisk, boolean isLogged, String logFileName)
			throws Exception {
		//Argument check
		if (serverName == null || url == null || serverName.length() == 0
				|| url.length() == 0)
			return " Please input a server name and url info";
		if (serverName.indexOf("_") >= 0 || serverName.indexOf("=") >= 0)
			return "Please input a server name which do not contain '_' or '=' chacractor";
		if (isLogged && (logFileName == null || logFileName.length() == 0))
			return "Please input the log file name if you select to log Message !";

		//Check input logFileName 
		if (isLogged) {
			// The log file is created here, so it exists even when a later duplicate check rejects
			// the request.
			File logFile = new File(logFileName);
			try {
				if (!logFile.exists()) {
					logFile.createNewFile();
				}

				if (!logFile.canWrite())
					return " Cannot write this file,please check this filename you input ";
			} catch (Exception e) {
				return " Can create file " + logFileName;
			}
		}

		// Check duplicate
		if (ensureWatcher().getServiceByName(serverName) != null)
			return serverName
					+ " exists. Please input a new name or delete it first !";
		if (ensureWatcher().findServerByAddress(url) != null)
			return url + " exists in this server configs!";

		try {
			ensureWatcher().addService(0, 0, 0, serverName, url, loadOnDisk,
					isLogged, logFileName);
		} catch (SQLException eq) {
			throw eq;
		}
		return null;
	}

	/**
	 * An unknown name is ignored, and an SQLException from the removal is discarded.
	 */
	public void removeServer(String serverName) {
		RemoteService rs = ensureWatcher()
				.getServiceByName(serverName);
		if (rs == null)
			return;
		try {
			ensureWatcher().removeService(rs);
		} catch (SQLException ex) {
		}
	}

	/**
	 * Resolves the name to its definition, then resolves the definition's url to the service by
	 * display name; a miss at either step throws SQLException. Start is skipped when the service
	 * is already running, so repeated calls leave it running.
	 */
	public void startServer(String serverName) throws SQLException {
		ServerInfo srvDef = ensureWatcher()
				.getServiceByName(serverName);
		if (srvDef == null)
			throw new SQLException("Failed to find server " + serverName);

		RemoteService rs = ensureWatcher()
				.getServiceByDisplayName(srvDef.getUrl());
		if (rs == null)
			throw new SQLException("Failed to find a server with url "
					+ srvDef.getUrl());

		if (!rs.isRunning())
			rs.start();
	}

	/**
	 * Mirror of startServer: the same two lookups, and stop is called only on a running service.
	 */
	public void stopServer(String serverName) throws SQLException {
		ServerInfo srvDef = ensureWatcher()
				.getServiceByName(serverName);
		if (srvDef == null)
			throw new SQLException("Failed to find server " + serverName);

		RemoteService rs = ensureWatcher()
				.getServiceByDisplayName(srvDef.getUrl());
		if (rs == null)
			throw new SQLException("Failed to find a server with url "
					+ srvDef.getUrl());

		if (rs.isRunning())
			rs.stop();

	}
}
