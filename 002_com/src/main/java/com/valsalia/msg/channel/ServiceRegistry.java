package com.valsalia.msg.channel;

import com.valsalia.collect.ArrayObjectList;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.Constants;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.msg.ConnectionHandle;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerInfo;
import com.valsalia.msg.TransactionListener;
import com.valsalia.security.DES;
import com.valsalia.security.DesKey;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.common.PreparedParams;

import java.awt.EventQueue;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Server list.
 *
 */

public class ServiceRegistry extends ServiceList implements TransactionListener,ConnectionListener {

	/** Identification counter */
	private final static transient Object lock = new Object();
	private static transient int idCounter = (int) DateTimeConverter.currentMillis() & 0x7FFFFFFF;
	private static int nextId() {
		synchronized (lock) {
			if (idCounter == Integer.MAX_VALUE)
				idCounter = 0;
			++idCounter;
			return idCounter;
		}
	}


	/** The registries of this JVM, as the service signs them on; the first serves remote clients. */
	private static final Vector registries = new Vector();

	/** Signs a registry on, so that the servers of this JVM find it. */
	public static void register(ServiceRegistry registry) {
		if (registry != null && !registries.contains(registry))
			registries.add(registry);
	}

	public static void unregister(ServiceRegistry registry) {
		registries.remove(registry);
	}

	/** The registry signed on first, or null. */
	public static ServiceRegistry getRegistered() {
		synchronized (registries) {
			return registries.isEmpty() ? null : (ServiceRegistry) registries.get(0);
		}
	}

	/** The port of the registry's own listener, null while it has none. */
	protected String serverPort = null;

	/** The socket listeners, one per host and port the services listen on. */
	private final ObjectList daemons = new ObjectList();

	/**
	 * The listener on a host and port, started on the first call for them. A service that is
	 * reached through the message socket signs on with it.
	 */
	public ChannelDaemon register(String host, String port) throws SQLException {
		synchronized (daemons) {
			for (int i = 0; i < daemons.size(); i++) {
				ChannelDaemon d = (ChannelDaemon) daemons.get(i);
				if (!d.isClosed() && d.port.equals(port) && (d.host == null ? host == null : d.host.equalsIgnoreCase(host)))
					return d;
			}
			ChannelDaemon d = new ChannelDaemon(this, host + ":" + port, host, port, 50, null);
			daemons.add(d);
			return d;
		}
	}

	/** Starts the registry's own listener, for remote-control clients, on the host and port. */
	public ChannelDaemon listen(String host, String port, String socketType) throws SQLException {
		serverPort = port;
		synchronized (daemons) {
			ChannelDaemon d = new ChannelDaemon(this, host + ":" + port, host, port, 50, socketType);
			daemons.add(d);
			return d;
		}
	}

	/** Called by a listener that shuts down. */
	protected void removeDaemon(ChannelDaemon daemon) {
		synchronized (daemons) {
			daemons.removeElement(daemon);
		}
	}

	/** Called by every channel a listener accepts. */
	protected void registerChannel(Channel channel) {
	}

	/** Finds the service with the given connection info */
	public com.valsalia.msg.RemoteService findServiceByInfo(
			com.valsalia.collect.ConnectionInfo info) {
		if (info != null) {
			synchronized (this) {
				for (int i = 0; i < getServerCount(); i++) {
					com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) getServer(i);
					if (service.getConnectionKey().equals(info.connectionKey)) {
						return service;
					}
				}
			}
		}
		return null;
	}

	/** Returns the ids of all services */
	public synchronized int[] getServiceIds() {
		int[] ids = new int[getServerCount()];
		for (int i = 0; i < ids.length; i++) {
			com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) getServer(i);
			ids[i] = service.getId();
		}
		return ids;
	}

	/** Finds a service by id */
	public com.valsalia.msg.RemoteService getServiceById(int id) {
		synchronized (this) {
			for (int i = 0; i < getServerCount(); i++) {
				com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) getServer(i);
				if (service.getId() == id)
					return service;
			}
		}
		return null;
	}

	/** Finds the service holding the connection with the given id */
	public com.valsalia.msg.RemoteService findServiceContaining(int id) {
		com.valsalia.msg.RemoteService service = null;
		synchronized (this) {
			for (int i = 0; i < getServerCount(); i++) {
				service = (com.valsalia.msg.RemoteService) getServer(i);
				if (service.findConnection(id) != null)
					return service;
			}
		}
		return null;
	}

	/** Finds a service by display name */
	public com.valsalia.msg.RemoteService getServiceByName(String name) {
		synchronized (this) {
			for (int i = 0; i < getServerCount(); i++) {
				com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) getServer(i);
				if (service.getDisplayName().equals(name))
					return service;
			}
		}
		return null;
	}

	/** Returns the index of a service by display name */
	public int indexOfService(String name) {
		synchronized (this) {
			for (int i = 0; i < getServerCount(); i++) {
				com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) getServer(i);
				if (service.getDisplayName().equals(name))
					return i;
			}
		}
		return -1;
	}

	/** Finds a server by its connection address */
	public ServerInfo findServerByAddress(String address) {
		com.valsalia.collect.ConnectionInfo info = HxttDriver
				.parseConnectionInfo(address);
		return info == null ? null : findServiceByInfo(info);
	}

	/** Finds a service by url, ignoring case */
	public com.valsalia.msg.RemoteService getServiceByDisplayName(
			String displayName) {
		synchronized (this) {
			for (int i = 0; i < getServerCount(); i++) {
				com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) getServer(i);
				if (service.getUrl().equalsIgnoreCase(displayName)) {
					return service;
				}
			}
		}
		return null;
	}

	/** Finds a service by port and host */
	public com.valsalia.msg.RemoteService findServiceByEndpoint(int port,
			String machine) {
		synchronized (this) {
			for (int i = 0; i < getServerCount(); i++) {
				com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) getServer(i);
				com.valsalia.collect.ConnectionInfo info = service.getConnectionInfo();
				if (info.host != null && String.valueOf(port).equals(info.port)
						&& info.host.equalsIgnoreCase(machine)) {
					return service;
				}
			}
		}
		return null;
	}

	/** Adds a service from a state array */
	public com.valsalia.msg.RemoteService createServiceFromState(Object[] state)
			throws SQLException {
		return addService(((int[]) state[0])[0], ((int[]) state[0])[1],
				((int[]) state[0])[2], (String) state[1], (String) state[2],
				((boolean[]) state[3])[0], ((boolean[]) state[3])[1],
				(String) state[4]);
	}

	/** Builds the state array of a service */
	public static Object[] toStateArray(com.valsalia.msg.RemoteService service) {
		return new Object[] {
				new int[] { service.getId(), service.getState(), service.getServiceType() },
				service.getDisplayName(), service.getUrl(),
				new boolean[] { service.isAutorun(), service.isLogEnabled() },
				service.getLogFile() };
	}

	/** Updates a service from a state array */
	public void applyState(com.valsalia.msg.RemoteService service, Object[] state)
			throws SQLException {
		updateService(service, (String) state[1], (String) state[2],
				((boolean[]) state[3])[0], ((boolean[]) state[3])[1],
				(String) state[4]);
	}

	/** Updates the settings of a service */
	public void updateService(com.valsalia.msg.RemoteService service,
			String displayName, String password, boolean autorun,
			boolean log, String logfile)
			throws SQLException {
		if (service != null) {
			service.setDisplayName(displayName);
			service.setAutorun(autorun);
			service.setLogEnabled(log);
			service.setLogFile(logfile);
			doTransaction(104, service);
			onServicesChanged();
		}
	}

	/** Adds a service */
	public com.valsalia.msg.RemoteService addService(int serviceId, int state,
			int serviceType, String displayName, String url,
			boolean autorun, boolean log, String logfile)
			throws SQLException {
		com.valsalia.collect.ConnectionInfo info = getFactory().openConnection(url);
		com.valsalia.msg.RemoteService newService = null;
		synchronized (this) {
			if ((serviceId <= 0 || getServiceById(serviceId) == null)
					&& findServiceByInfo(info) == null) {
				newService = newService(serviceId, state, serviceType, info,
						displayName, autorun, log, logfile);
				registerService(newService, true);
			}
		}
		if (newService != null) {
			doTransaction(102, newService);
		}
		return newService;
	}

	/** Removes a service */
	public com.valsalia.msg.RemoteService removeService(
			com.valsalia.msg.RemoteService service) throws SQLException {
		if (service != null) {
			int id = service.getId();
			service = null;

			synchronized (this) {
				for (int i = 0; i < getServerCount(); i++) {
					if (((com.valsalia.msg.RemoteService) getServer(i)).getId() == id) {
						service = (com.valsalia.msg.RemoteService) removeAt(i);
						break;
					}
				}
			}
		}

		if (service != null) {
			doTransaction(103, service);
		}

		return service;
	}

	/** Creates a new service */
	protected com.valsalia.msg.RemoteService newService(int serviceId, int state,
			int serviceType, com.valsalia.collect.ConnectionInfo info,
			String displayName, boolean autorun, boolean log, String logfile)
			throws SQLException {
		int id = nextId();
		int port = ConnectionHandle.allocatePort();
		return getFactory().createRemoteConnection(this, id, port, serviceType,
				info, this, displayName, autorun, log, logfile);
	}

	/** Runs a task in the task queue */
	public void execute(Runnable task) {
		taskQueue.execute(task);
	}

	/** Returns the task count of the task queue */
	public int getTaskCount() {
		return taskQueue.getTaskCount();
	}

	/** Whether a transport is set */
	public boolean isConnected() {
		return transport != null;
	}

	/** Returns the transport address */
	public String getTransportAddress() {
		return transport.getHost() + ":" + transport.getPort();
	}

	/** Returns the transport name */
	public String getTransportName() {
		return transport.getHost();
	}

	/** Returns the service factory */
	public AdminProvider getFactory() {
		return factory;
	}

	/** Stops all services and releases resources */
	public void shutdown() {
		synchronized (lock) {
			taskQueue.shutdown();
			bufferPool.clear();

			synchronized (connectionCache) {
				Object[] connections = connectionCache.values();
				for (int i = 0; i < connections.length; i++) {
					if (connections[i] instanceof PageStore) {
						((PageStore) connections[i]).close();
					}
				}
			}

			Object[] services = toArray();
			for (int i = 0; i < services.length; i++) {
				try {
					com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) services[i];
					service.stop();
				} catch (SQLException e) {
					// Ignore
				}
			}

			if (settings != null) {
				settings.dispose();
				settings = null;
			}

			if (transport != null) {
				transport.close();
				transport = null;
			}

			if (remoteConnection != null) {
				remoteConnection.close();
				remoteConnection = null;
			}

		}
	}

	/**
	 * Starts autorun services and stops the other running ones
	 * 
	 * @param registry
	 *            registry
	 */
	public static void reconcileServices(ServiceRegistry registry) {
		if (registry == null)
			return;
		Object[] services = registry.toArray();
		for (int i = 0; i < services.length; i++) {
			try {
				com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) services[i];
				if (service.isAutorun() == true)
					service.start();
				else {
					if (service.isRunning() && !service.isLocked()) {
						service.stop();
					}
					
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stop running services
	 * 
	 * @param registry
	 *            registry
	 */
	public static void stopRunningServices(ServiceRegistry registry) {
		if (registry == null)
			return;
		Object[] services = registry.toArray();
		for (int i = 0; i < services.length; i++) {
			try {
				com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) services[i];
				if (service.isRunning() && !service.isLocked()) {
					service.stop();
				}
			} catch (Exception e) {
			}
		}
	}

	/** Takes a buffer from the pool or creates one */
	protected ByteBuilder borrowBuffer() {
		synchronized (bufferPool) {
			return (bufferPool.size() == 0) ? new ByteBuilder(512)
					: (ByteBuilder) bufferPool.pop();
		}
	}

	/** Returns a buffer to the pool */
	protected void returnBuffer(ByteBuilder buffer) {
		synchronized (bufferPool) {
			bufferPool.push(buffer);
		}
	}

	/** Removes a connection from the cache */
	protected void removeConnection(PageStore pageStore) {
		connectionCache.remove(pageStore.key);
	}

	/** Returns the cached connection for host and user, creating it if needed */
	public PageStore getConnection(String host, String user) throws SQLException {
		if (TypeConverter.valuesEqual(userName, user)
				&& "localhost".equalsIgnoreCase(this.host)) {
			host = this.host;
		}
		String name = host + ":" + user;
		int timeRemaining = 30000;

		do {
			// the buffer pool serves as placeholder while a connection is being created
			Object cached = connectionCache.putIfAbsent(name, bufferPool);

			if (cached == null) {
				PageStore newConnection = null;
				try {
					newConnection = new PageStore(this, name, host, user, 50,
							authKey);
					return newConnection;
				} finally {
					connectionCache.put(name, newConnection);
				}
			} else if (cached instanceof PageStore) {
				return (PageStore) cached;
			} else {
				// wait 5ms
				if (timeRemaining > 0) {
					try {
						Thread.sleep(5);
						timeRemaining -= 5;
					} catch (InterruptedException ex) {
						// ignore
					}
				}
			}

		} while (timeRemaining > 0);

		throw ErrorFactory.createException("Failed to start remote service in 30s.",
				721152);

	}

	/** Returns the services as properties */
	public synchronized Properties getProperties() {
		Properties prop = new Properties();
		for (int i = 0; i < getServerCount(); i++) {
			ServerInfo server = getServer(i);
			prop.put(server.getDisplayName(), server.getUrl());
			prop.put(server.getDisplayName() + "_autorun", (server.isAutorun())
					+ "");
			prop.put(server.getDisplayName() + "_log", (server.isLogEnabled())+"");
			if(server.isLogEnabled())
				prop.put(server.getDisplayName() + "_logfile", server.getLogFile()
						);
		}
		return prop;
	}

	/** Adds the services described by properties */
	public synchronized void loadProperties(Properties prop) {
		Enumeration enu = prop.keys();
		while (enu.hasMoreElements()) {
			String displayName = enu.nextElement().toString();
			if (displayName.indexOf("_") >= 0)
				continue;
			String url = prop.getProperty(displayName);
			boolean autorun = false;
			boolean useLog = false;
			String logFile = "";

			String autorunString = prop.getProperty(displayName + "_autorun");
			if (autorunString!= null && autorunString.equals("true"))
				autorun = true;
			
			String useLogString = prop.getProperty(displayName + "_log");
			if (useLogString!= null && useLogString.equals("true"))
				useLog = true;

			if (useLog == true)
				logFile = prop.getProperty(displayName + "_logfile");

			try {
				com.valsalia.collect.ConnectionInfo info = HxttDriver
						.parseConnectionInfo(url);
				if (info == null)
					continue;
				if (findServiceByInfo(info) != null)
					continue;

				com.valsalia.msg.RemoteService newService = newService(0, 0, 0, info,
						displayName, autorun, useLog, logFile);
				registerService(newService, false);
			} catch (SQLException ex) {
				System.err.println(ex);
			}
		}
	}

	/** Returns the state arrays of all services */
	public Object[][] getServiceStates() {
		Object[] services = toArray();
		Object[][] states = new Object[services.length][];
		for (int i = 0; i < services.length; i++) {
			states[i] = toStateArray((com.valsalia.msg.RemoteService) services[i]);
		}

		return states;
	}

	/** Adds services from state arrays */
	public synchronized void setServiceStates(Object[][] state) {
		for (int i = 0; i < state.length; i++) {
			try {
				createServiceFromState(state[i]);
			} catch (SQLException e) {
				System.err.println(e);
			}
		}
	}

	/** Handles a remote call */
	public Object dispatchRemoteCall(int function, ByteBuilder buffer)
			throws SQLException {
		return handleRemoteCall(this, function, buffer);
	}

	/** Handles a remote call */
	public static Object handleRemoteCall(ServiceRegistry registry,
			int function, ByteBuilder buffer) throws SQLException {
		switch (function) {
		case 268435458: {
			int[] ids = (int[]) buffer.readObject();
			int[] oldIds = registry.getServiceIds();
			IntList newServices = null;

			// ids the caller knows that are no longer here
			for (int i = 0; i < ids.length; i++) {
				if (ArrayOps.indexOf(oldIds, ids[i]) < 0) {
					if (newServices == null)
						newServices = new IntList();
					newServices.add(ids[i]);
				}
			}

			// services here that the caller does not know
			ObjectList removedServices = null;

			for (int i = 0; i < oldIds.length; i++) {
				if (ArrayOps.indexOf(ids, oldIds[i]) < 0) {
					if (removedServices == null)
						removedServices = new ObjectList(10);
					com.valsalia.msg.RemoteService removedService = registry
							.getServiceById(oldIds[i]);
					if (removedService != null) {
						removedServices
								.add(toStateArray(removedService));
					}
				}
			}

			if (newServices == null && removedServices == null)
				return null;

			return new Object[] {
					newServices == null ? null : newServices.toArray(),
					removedServices == null ? null : removedServices.toArray() };
		}
		case 268435459: {
			Object data = buffer.readObject();
			com.valsalia.msg.RemoteService service = registry
					.getServiceById(((int[][]) data)[0][0]);
			if (service != null) {
				int[] ids = ((int[][]) data)[1];
				int[] oldIds = service.getConnectionIds();
				IntList newDbs = null;

				// connection ids the caller knows that are no longer here
				for (int i = 0; i < ids.length; i++) {
					if (ArrayOps.indexOf(oldIds, ids[i]) < 0) {
						if (newDbs == null)
							newDbs = new IntList();
						newDbs.add(ids[i]);
					}
				}

				// connections here that the caller does not know
				ObjectList removedDbs = null;

				for (int i = 0; i < oldIds.length; i++) {
					if (ArrayOps.indexOf(ids, oldIds[i]) < 0) {
						if (removedDbs == null)
							removedDbs = new ObjectList(10);
						ConnectionHandle db = service.findConnection(oldIds[i]);
						if (db != null) {
							removedDbs.add(new Object[] {
									new int[] { service.getId(), db.getId(), db.getType() },
									db.getServerUrl() });
						}
					}
				}

				if (newDbs != null || removedDbs != null) {
					return new Object[] {
							newDbs == null ? null : newDbs.toArray(),
							removedDbs == null ? null : removedDbs.toArray() };
				}
			}
			return null;
		}
		case 268435473: {
			String name = (String) buffer.readObject();

			ServerInfo server = registry.findServerByAddress(name);
			registry.getSettings().select(server);
			return null;
		}

		case 268435474: {
			Object[] data = (Object[]) buffer.readObject();
			String oldName = (String) data[0];
			String newName = (String) data[1];
			Object state = registry.getSettings().findState(oldName);
			registry.getSettings().storeState(state, newName);
			return null;
		}

		case 268435475: {
			String savedState = (String) buffer.readObject();
			Object state = registry.getSettings().findState(savedState);
			registry.getSettings().restoreState(state);
			return null;
		}

		default:
			return ErrorFactory.createException("Inner Error for call function " + function,
					393216);
		}
	}

	/** Whether the service of a server is running */
	public boolean isServiceRunning(ServerInfo info) {
		try {
			com.valsalia.msg.RemoteService service = getServiceFor(info);
			return service == null ? false : service.isRunning();
		} catch (Exception e) {
			return false;
		}
	}

	/** Returns the service of a server */
	public final com.valsalia.msg.RemoteService getServiceFor(ServerInfo info)
			throws SQLException {
		return getRequiredService(info.getUrl());
	}

	/** Returns the service for an address or throws */
	public final com.valsalia.msg.RemoteService getRequiredService(String name) throws SQLException {
		com.valsalia.msg.RemoteService service = (com.valsalia.msg.RemoteService) findServerByAddress(name);
		if (service == null) {
			throw ErrorFactory.createException(
					"Failed to find service " + name, 32771);
		}
		return service;
	}

	/** Handles a transaction */
	public void doTransaction(final int msg, GetServerInterface obj)
			throws SQLException {
		routeTransaction(msg, obj);
	}

	/** Hands a transaction to its service or to the listeners */
	private void routeTransaction(final int msg, final GetServerInterface obj)
			throws SQLException {
		switch (msg) {
		case 200: {
			// a connection without a service is first bound to its service
			ConnectionHandle db = (ConnectionHandle) obj;
			if (db.getServer() == null) {
				com.valsalia.msg.RemoteService service = getRequiredService(db.getServerUrl());
				db.setServer(service);
				service.doTransaction(msg, obj);
				return;
			}
			break;
		}
		default:
			break;
		}

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				notifyListeners(msg, obj);
			}
		});
	}

	/** Adds a transaction listener */
	public void onOpen(TransactionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/** Removes a transaction listener */
	public void onClose(TransactionListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	/** Passes a transaction to all listeners */
	private void notifyListeners(final int msg, final GetServerInterface obj) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					TransactionListener listener = (TransactionListener) listeners
							.get(i);
					listener.doTransaction(msg, obj);
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/** Handles a remote control request */
	public byte[] handleControlRequest(int function, ByteBuilder buffer)
			throws SQLException {
		return handleControl(this, function, buffer);
	}

	/** Checks the control token and returns the encrypted service states */
	private static byte[] handleControl(ServiceRegistry registry, int function,
			ByteBuilder buffer) throws SQLException {
		byte[] encryptedText = (byte[]) buffer.readObject();

		byte[] keyBytes = registry.desKey;
		if (keyBytes == null) {
			keyBytes = Constants.DEFAULT_KEY;
		}
		DES des = new DES(new DesKey(keyBytes, 0, keyBytes.length, false));
		boolean isValid = false;

		if (registry.desKey != null && encryptedText != null && encryptedText.length == 8) {
			byte[] decrypted = des.decrypt(encryptedText, 0,
					encryptedText.length);
			isValid = (ByteCodec.readInt(decrypted, 0, 4)
					- 80298029 == ByteCodec.readInt(decrypted, 4, 4));
		}

		if (isValid) {
			Object[][] serviceStates = registry.getServiceStates();
			ByteBuilder resultBuffer = new ByteBuilder();
			resultBuffer.writeObject(serviceStates);
			byte[] result = resultBuffer.toByteArray();
			return des.encrypt(result, 0, result.length);
		} else {
			throw ErrorFactory.createException("No right to use remote control",
					270338);
		}
	}

	/** Sends a request */
	public void sendRequest(int function, int[] params) throws SQLException {
		sendRequestWithData(function, params, null);
	}

	/** Sends a request with data */
	public void sendRequestWithData(int function, int[] params, Object data)
			throws SQLException {
		transport.writeParameters(new PreparedParams(function, params, data));
	}

	/** Stops or starts a service, remotely when connected */
	public void applyServiceState(com.valsalia.msg.RemoteService service, boolean remote) throws SQLException {
		if (service == null || service.isLocked())
			return;
		if (!isConnected()) {
			if (remote)
				service.stop();
			else
				service.start();
		} else {
			if (remote) {
				sendRequest(101,
						new int[] { service.getId() });
			} else {
				sendRequest(100,
						new int[] { service.getId() });
			}
		}
		return;
	}

	/** Returns the settings */
	public ConditionInfo getSettings() {
		return settings;
	}

	/** Sets the settings */
	public void setSettings(ConditionInfo settings) {
		this.settings = settings;
	}

	/** Returns the config handles */
	public java.util.Vector getConfigHandles() {
		return configHandles;
	}

	/** Returns the config change listener */
	public ServerConfigNotifier getConfigChangeListener() {
		return configChangeListener;
	}

	/** Sets the config change listener and registers the handles with it */
	public void setConfigChangeListener(
			ServerConfigNotifier configChangeListener) throws Exception {
		if (configChangeListener == null) {
			clearConfigChangeListener();
			return;
		}
		if (this.configChangeListener != null)
			throw new Exception(
					"Have set ServerConfigChangeListener object,can redo call this method,please first call clearServerConfigChangeListener method");
		this.configChangeListener = configChangeListener;
		for (int i = 0; i < configHandles.size(); i++) {
			this.configChangeListener
					.addServerConfigChangeHandle((ServiceConfigHandler) configHandles.elementAt(i));
		}
		if (getSettings() != null)
			this.configChangeListener.addServerConfigChangeHandle(getSettings());
	}

	/** Unregisters the handles and clears the config change listener */
	public void clearConfigChangeListener() {
		if (configChangeListener == null)
			return;
		for (int i = 0; i < configHandles.size(); i++) {
			configChangeListener
					.removeServerConfigChangeHandle((ServiceConfigHandler) configHandles.elementAt(i));
		}
		if (getSettings() != null)
			configChangeListener.removeServerConfigChangeHandle(getSettings());
		configChangeListener = null;
	}

	/** Constructor */
	public ServiceRegistry(String host, String user, byte[] desKey,
			String authKey, AdminProvider factory) {
		this.host = host;
		this.userName = user;
		this.desKey = desKey;
		this.authKey = authKey;
		this.factory = factory;
		taskQueue = new com.valsalia.collect.ThreadPool(10, 1500);
	}

	protected void finalize() throws SQLException {
		shutdown();
		connectionCache = null;
		taskQueue = null;
	}

	/** Host */
	protected String host;

	/** User */
	protected String userName;

	/** DES key */
	protected byte[] desKey;

	protected String authKey = null;

	/** Task queue */
	private com.valsalia.collect.ThreadPool taskQueue = null;

	protected PageStore remoteConnection = null;

	protected com.valsalia.msg.remote.RemoteObject transport = null;

	private AdminProvider factory = null;

	private ArrayObjectList bufferPool = new ArrayObjectList();

	private com.valsalia.collect.RowCache connectionCache = new com.valsalia.collect.RowCache(10, true);

	private static final String AUTORUN_SUFFIX = "_autorun";

	private static final String LOG_SUFFIX = "_log";
	
	private static final String LOGFILE_SUFFIX = "_logfile";

	private com.valsalia.collect.ObjectList listeners = new com.valsalia.collect.ObjectList();

	private ConditionInfo settings = null;
	
	private Vector configHandles = new Vector();
	
	private ServerConfigNotifier configChangeListener = null;

}
