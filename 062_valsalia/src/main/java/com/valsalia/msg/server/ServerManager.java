/*
 * Manages the services of one host. It finds, creates, updates and removes ServiceImpl entries in
 * the inherited ServiceContainer list, caches ServerHost channels per host:port, lends reusable
 * SerialBuffers to connections and runs their work on its thread pool. Each transaction is either
 * routed to a service or passed to registered listeners on the AWT event thread. Remote calls come
 * in through callFunction, which computes service and session differences or edits the SqlConfig,
 * and through handleRemoteCall, which returns encrypted service states after a DES token check.
 * Most lookups lock the instance, while close locks the static id lock that id generation also
 * uses.
 */
package com.valsalia.msg.server;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.Clock;
import com.valsalia.global.ConnectionSettings;
import com.valsalia.global.Defaults;
import com.valsalia.global.DoublyLinkedList;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.ThreadPool;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteStatement;
import com.valsalia.msg.Service;
import com.valsalia.msg.ServiceImpl;
import com.valsalia.msg.Session;
import com.valsalia.msg.remote.Agent;
import com.valsalia.security.DES;
import com.valsalia.security.DesKey;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.common.BroadcastTask;

import java.awt.EventQueue;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * ServerManager 表示一台HOST,即表示一个IP地址上面的所有服务者， 它可以交互式工作,即管理DATABASE的连接，事务处理等,也可以网络工作，和远程服务器进行交互。
 * 
 */
public class ServerManager extends ServiceContainer implements RemoteStatement,
		TransactionWatcherListener {
	/**
	 * Static lock shared by every ServerManager. newId and close both take it, so closing one
	 * manager briefly blocks id allocation in all of them.
	 */
	private static final transient Object idLock = new Object();
	private static transient int nextId = (int) Clock.now() & 0x7fffffff;

	/**
	 * Returns ids from 1 up to Integer.MAX_VALUE. The seed is the clock masked to a non-negative
	 * int, and at the maximum the counter resets to 0, so the next id is 1.
	 */
	private static int newId() {
		synchronized (idLock) {
			if (nextId == Integer.MAX_VALUE) {
				nextId = 0;
			}
			return ++nextId;
		}
	}

	protected String host;
	protected String user;
	protected String remoteConfig = null;
	private ThreadPool threadPool = null;
	protected ServerHost remoteService = null;
	/**
	 * A non-null agent means connected to a remote side; getHost, getPort and sendTask all
	 * dereference it.
	 */
	protected Agent agent = null;
	// DES key for remote control
	protected byte[] key = null;
	private ServerGateway serviceFactory = null;

	// buffer pool
	private DoublyLinkedList bufferPool = new DoublyLinkedList();

	/**
	 * Channels keyed by host:port.
	 */
	private ObjectHashtable channelCache = new ObjectHashtable(10, true);

	/**
	 * The array length is the current service count, read under the same monitor that
	 * ServiceContainer's add and remove use, so the list cannot change mid-copy.
	 */
	public synchronized int[] getServiceIds() {
		int[] ids = new int[getServerId()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((ServiceImpl) getSession(i)).getId();
		return ids;
	}

	public ServiceImpl findServiceById(int serviceId) {
		synchronized (this) {
			for (int i = 0; i < getServerId(); i++) {
				ServiceImpl service = (ServiceImpl) getSession(i);
				if (service.getId() == serviceId)
					return service;
			}
			return null;
		}
	}

	/**
	 * Returns the first service whose findSession finds the session id, or null when none does.
	 */
	public ServiceImpl findServiceContaining(int sessionId) {
		ServiceImpl service = null;
		synchronized (this) {
			for (int i = 0; i < getServerId(); i++) {
				service = (ServiceImpl) getSession(i);
				if (service.findSession(sessionId) != null)
					return service;
			}
			return null;
		}
	}

	public ServiceImpl findServiceByName(String serviceName) {
		synchronized (this) {
			for (int i = 0; i < getServerId(); i++) {
				ServiceImpl service = (ServiceImpl) getSession(i);
				if (service.getName().equals(serviceName))
					return service;
			}
			return null;
		}
	}

	public int indexOfService(String name) {
		synchronized (this) {
			for (int i = 0; i < getServerId(); i++) {
				if (((ServiceImpl) getSession(i)).getName().equals(name))
					return i;
			}
			return -1;
		}
	}

	public Service findByAlias(String alias) {
		ConnectionSettings set = HxttDriver.parseConnectionInfo(alias);
		if (set != null) {
			return findService(set);
		}
		return null;
	}

	/**
	 * Matches on the alias rather than the name, ignoring case.
	 */
	public ServiceImpl findServiceByNameIgnoreCase(String serviceName) {
		synchronized (this) {
			for (int i = 0; i < getServerId(); i++) {
				ServiceImpl service = (ServiceImpl) getSession(i);
				if (service.getAlias().equalsIgnoreCase(serviceName))
					return service;
			}
			return null;
		}
	}

	/**
	 * Compares each service's JDBC URL with set.jdbcUrl. A null set returns null without taking
	 * the lock.
	 */
	public ServiceImpl findService(ConnectionSettings set) {
		if (set != null) {
			synchronized (this) {
				for (int i = 0; i < getServerId(); i++) {
					ServiceImpl service = (ServiceImpl) getSession(i);
					if (service.getJdbcUrl().equals(set.jdbcUrl))
						return service;
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Services whose settings have no host are skipped. The others match when the db type is equal
	 * and the database equals dbFile, ignoring case.
	 */
	public ServiceImpl findServiceByAddress(int dbType, String dbFile) {
		synchronized (this) {
			for (int i = 0; i < getServerId(); i++) {
				ServiceImpl service = (ServiceImpl) getSession(i);
				ConnectionSettings set = service.getConnectionSettings();
				if (set.host == null) {
					continue;
				}
				if (set.dbType == dbType && set.database.equalsIgnoreCase(dbFile))
					return service;
			}
			return null;
		}
	}

	/**
	 * Expects the layout built by describeService: [0] int[]{id, timeout, type}, [1] name, [2]
	 * alias, [3] boolean[]{autorun, logEnabled}, [4] log file.
	 */
	public ServiceImpl createService(Object[] obj) throws SQLException {
		return createService(((int[]) obj[0])[0], ((int[]) obj[0])[1], ((int[]) obj[0])[2],
				(String) obj[1], (String) obj[2], ((boolean[]) obj[3])[0],
				((boolean[]) obj[3])[1], (String) obj[4]);
	}

	public static Object[] describeService(ServiceImpl service) {
		return new Object[] {
				new int[] { service.getId(), service.getTimeout(), service.getServerType() },
				service.getName(), service.getAlias(),
				new boolean[] { service.isAutorun(), service.isLogEnabled() },
				service.getLogFile() };
	}

	/**
	 * Reads only entries 1 to 4 of a describeService array; entry 0, the id, is not used because
	 * the target is the given service.
	 */
	public void updateService(ServiceImpl service, Object[] obj) throws SQLException {
		updateService(service, (String) obj[1], (String) obj[2],
				((boolean[]) obj[3])[0], ((boolean[]) obj[3])[1], (String) obj[4]);

	}

	/**
	 * A null service is ignored. Otherwise the fields are set, transaction 104 is sent, and then
	 * onServicesChanged runs.
	 */
	public void updateService(ServiceImpl s, String name, String alias, boolean autorun,
			boolean logEnabled, String logFile) throws SQLException {
		if (s != null) {
			s.setName(name);
			s.setAutorun(autorun);
			s.setLogEnabled(logEnabled);
			s.setLogFile(logFile);
			doTransaction(104, s);
			onServicesChanged();
		}
	}

	/**
	 * Resolves the alias to connection settings first, outside the lock. Under the lock, a service
	 * is built and added with change notification when the positive id is unused or no service has
	 * the same JDBC URL. Transaction 102 is sent only after the lock is released, and null is
	 * returned when nothing was created.
	 */
	public ServiceImpl createService(int id, int timeout, int serviceType, String name,
			String alias, boolean autorun, boolean logEnabled, String logFile)
			throws SQLException {
		ConnectionSettings set = getServiceFactory().findConnection(alias);
		ServiceImpl service = null;
		synchronized (this) {
			if ((id > 0 && findServiceById(id) == null) || (findService(set) == null)) {
				service = newService(id, timeout, serviceType, set, name, autorun, logEnabled,
						logFile);
				addService(service, true);
			}
		}
		if (service != null) {
			doTransaction(102, service);
		}
		return service;
	}

	/**
	 * Removes the service with a matching id from the list and sends transaction 103 with the
	 * removed object. If no id matches, the passed service is still sent and returned.
	 */
	public ServiceImpl refreshService(ServiceImpl service) throws SQLException {
		if (service != null) {
			int id = service.getId();
			synchronized (this) {
				for (int i = 0; i < getServerId(); i++) {
					if (((ServiceImpl) getSession(i)).getId() == id) {
						service = (ServiceImpl) removeService(i);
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

	/**
	 * An id of zero or less gets a fresh one from newId. The session id always comes from
	 * Session.newId.
	 */
	protected ServiceImpl newService(int id, int timeout, int serviceType, ConnectionSettings set,
			String name, boolean autorun, boolean logEnabled, String logFile) throws SQLException {
		int serviceId = id > 0 ? id : newId();
		int sessionId = Session.newId();
		return getServiceFactory().openServerSession(this, serviceId, sessionId, serviceType, set,
				this, name, // name
				autorun, // autorun
				logEnabled, // logEnabled
				logFile);
	}

	public void execute(Runnable command) {
		threadPool.execute(command);
	}

	public int getPoolSize() {
		return threadPool.getSize();
	}

	public boolean isConnected() {
		return agent != null;
	}

	/**
	 * Dereferences agent, so call this only while isConnected is true.
	 */
	public String getHost() {
		return agent.getHost();
	}

	public String getPort() {
		return agent.getPort();
	}

	public ServerGateway getServiceFactory() {
		return serviceFactory;
	}

	public ServerManager(String host, String user, byte[] key, String remoteConfig,
			ServerGateway sf) {
		this.host = host;
		this.user = user;
		this.key = key;
		this.remoteConfig = remoteConfig;
		this.serviceFactory = sf;
		threadPool = new ThreadPool(10, 1500);
	}

	/**
	 * Runs close at collection time, then drops the cache and pool references.
	 */
	protected void finalize() throws SQLException {
		close();
		channelCache = null;
		threadPool = null;
	}

	// close all channels, services and remote resources
	public void close() {
		// Takes the static id lock, so concurrent close calls on any manager run one at a time.
		// Steps in order: stop the pool, drop pooled buffers, close cached channels, force-close
		// services, then release the SqlConfig, the agent and the remote host.
		synchronized (idLock) {
			threadPool.shutdown();
			bufferPool.clear();
			synchronized (channelCache) {
				Object[] objs = channelCache.values();
				for (int i = 0; i < objs.length; i++) {

					// Skips placeholder entries that getChannel leaves while a channel is still
					// being built.
					if (objs[i] instanceof ServerHost) {
						((ServerHost) objs[i]).close();
					}
				}
			}

			// close all services.
			Object[] services = getServices();
			for (int i = 0; i < services.length; i++) {
				// A failing service does not stop the remaining ones from closing.
				try {
					((ServiceImpl) services[i]).forceClose();
				} catch (SQLException neverHappens) {
				}
			}

			// Each field is nulled after release, so a later close skips it.
			if (sqlConfig != null) {
				sqlConfig.close();
				sqlConfig = null;
			}
			if (agent != null) {
				agent.stop();
				agent = null;
			}
			if (remoteService != null) {
				remoteService.close();
				remoteService = null;
			}
		}
	}

	/**
	 * Autorun services get a normal shutdown; the others are force-closed only when alive and not
	 * disabled. Exceptions are dropped per service so the loop reaches every service. A null
	 * manager does nothing.
	 */
	public static void closeAll(ServerManager sm) {
		if (sm == null)
			return;
		Object[] services = sm.getServices();
		for (int i = 0; i < services.length; i++) {
			try {
				ServiceImpl se = (ServiceImpl) services[i];
				if (se.isAutorun()) {

					// 关闭
					se.shutdown();

				} else {
					if (se.isAlive() && !se.isDisabled()) {
						// 不管连接是否阻塞，强制关闭
						se.forceClose();
					}
				}
			} catch (Exception neverHappens) {
			}
		}
	}

	/**
	 * Unlike closeAll, autorun makes no difference here: every alive, enabled service is
	 * force-closed.
	 */
	public static void closeIdle(ServerManager sm) {
		if (sm == null)
			return;
		Object[] services = sm.getServices();
		for (int i = 0; i < services.length; i++) {
			try {
				ServiceImpl se = (ServiceImpl) services[i];

				if (se.isAlive() && !se.isDisabled()) {
					// 不管连接是否阻塞，强制关闭
					se.forceClose();
				}
			} catch (Exception neverHappens) {
			}
		}
	}

	/**
	 * Hands out a pooled buffer when one is free, otherwise a new SerialBuffer(512); returnBuffer
	 * puts buffers back for reuse.
	 */
	protected SerialBuffer borrowBuffer() {
		synchronized (bufferPool) {
			return bufferPool.size() == 0 ? new SerialBuffer(512)
					: (SerialBuffer) bufferPool.removeFirst();
		}
	}

	protected void returnBuffer(SerialBuffer buf) {
		synchronized (bufferPool) {
			bufferPool.add(buf);
		}
	}

	protected void cacheChannel(ServerHost channel) {
		channelCache.remove(channel.key);
	}

	/**
	 * Returns the cached channel for host:port or builds one. The first caller stores the buffer
	 * pool object as a placeholder via putIfAbsent and builds the channel. Other callers poll
	 * every 5 ms while the placeholder is present, for up to 30000 ms (about 6000 polls), then
	 * throw error 721152.
	 */
	public ServerHost getChannel(String serverHost, String port) throws SQLException {
		if (KeyEquality.matches(user, port, true)) {
			if ("localhost".equalsIgnoreCase(host))
				serverHost = host;
		}
		int timeout = 30000; // 30s
		String s = serverHost + ":" + port;
		do {
			// the buffer pool marks a channel that is still being created
			Object obj = channelCache.putIfAbsent(s, bufferPool);
			if (obj == null) {
				ServerHost channel = null;
				try {
					channel = new ServerHost(this, s, serverHost, port, 50,
							remoteConfig);

					return channel;
				} finally {
					// Runs whether or not the constructor throws. On failure, the value put here
					// is null.
					channelCache.put(s, channel);
				}
			}

			if (obj instanceof ServerHost) {
				return (ServerHost) obj;
			}

			if (timeout <= 0)
				break;
			try {
				Thread.sleep(5);
				timeout -= 5;
			} catch (InterruptedException neverHappern) {
			}
		} while (timeout > 0);
		throw ErrorFactory.create("Failed to start remote service in 30s.",
				721152);
	}

	/**
	 * Suffixes appended to a service name to form its property keys; loadServices treats any key
	 * containing an underscore as one of these.
	 */
	private static final String autorunSuffix = "_autorun";
	private static final String logSuffix = "_log";
	private static final String logFileSuffix = "_logfile";

	/**
	 * Example: a service named db with logging on yields keys db (the alias), db_autorun, db_log
	 * and db_logfile. db_logfile is left out when logging is off.
	 */
	public synchronized Properties getProperties() {
		Properties props = new Properties();
		for (int i = 0; i < getServerId(); i++) {
			Service se = getSession(i);
			props.put(se.getName(), se.getAlias());
			props.put(se.getName() + autorunSuffix, se.isAutorun() + "");
			props.put(se.getName() + logSuffix, se.isLogEnabled() + "");
			if (se.isLogEnabled())
				props.put(se.getName() + logFileSuffix, se.getLogFile());
		}
		return props;
	}

	/**
	 * Only keys without an underscore are read as service names, so a name that contains one is
	 * skipped. Flags are true only for the exact string true, and the log file is read only when
	 * logging is on. Services are added without change notification, and any whose URL already
	 * exists is skipped. A parse error is printed and loading continues with the next key.
	 */
	public synchronized void loadServices(Properties props) {
		Enumeration enu = props.keys();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement().toString();
			if (key.indexOf("_") >= 0) {
				continue;
			}
			String name = key;
			String alias = props.getProperty(name);
			boolean autorun = false;
			boolean logEnabled = false;
			String logFile = "";
			String val = props.getProperty(name + autorunSuffix);

			if (val != null && val.equals("true"))
				autorun = true;

			val = props.getProperty(name + logSuffix);

			if (val != null && val.equals("true"))
				logEnabled = true;

			if (logEnabled)
				logFile = props.getProperty(name + logFileSuffix);

			ConnectionSettings set = null;
			try {
				set = HxttDriver.parseConnectionInfo(alias);

				if (set != null && findService(set) == null) {
					addService(newService(0, 0, 0, set, name, autorun, logEnabled, logFile), false);
				}
			} catch (SQLException ex) {
				System.err.println(ex);
			}
		}
	}

	/**
	 * Builds one describeService array per service; restoreServiceStates feeds these back to
	 * createService.
	 */
	public Object[][] getServiceStates() {
		Object[] services = getServices();
		Object[][] states = new Object[services.length][];
		for (int i = 0; i < services.length; i++) {
			ServiceImpl service = (ServiceImpl) services[i];
			states[i] = describeService(service);
		}
		return states;
	}

	/**
	 * Each entry is created on its own, so a failure is printed and the remaining entries still
	 * load.
	 */
	public synchronized void restoreServiceStates(Object[][] states) {
		for (int i = 0; i < states.length; i++) {
			try {
				createService(states[i]);
			} catch (SQLException ex) {
				System.err.println(ex);
			}
		}
	}

	public Object callFunction(int funId, SerialBuffer sb) throws SQLException {
		return dispatchCall(this, funId, sb);
	}

	/**
	 * Routes a remote call by function id. The two collect cases return a difference against the
	 * caller's known ids, the config cases change SqlConfig and return null, and any other id
	 * throws error 393216.
	 */
	public static Object dispatchCall(ServerManager sm, int funId, SerialBuffer sb)
			throws SQLException {
		switch (funId) {

			// The caller sends the service ids it knows. The result is {ids the caller has that
			// are gone here, descriptions of services the caller lacks}, with either entry null
			// when empty and null overall when both are. Example: caller {1,2}, here {2,3}, result
			// {[1], [describe(3)]}.
			case 268435458: // collect services
				int[] serviceIds = (int[]) sb.readObject();
				int[] ids = sm.getServiceIds();
				IntArrayList serviceIdLst = null;
				ObjectArrayList descLst = null;
				for (int i = 0; i < serviceIds.length; i++) {
					if (ArrayUtil.indexOf(ids, serviceIds[i]) < 0) {
						if (serviceIdLst == null) {
							serviceIdLst = new IntArrayList();
						}
						serviceIdLst.add(serviceIds[i]);
					}
				}
				for (int i = 0; i < ids.length; i++) {
					if (ArrayUtil.indexOf(serviceIds, ids[i]) < 0) {
						if (descLst == null) {
							descLst = new ObjectArrayList(10);
						}
						ServiceImpl service = sm.findServiceById(ids[i]);
						if (service != null) {
							descLst.add((Object) describeService(service));
						}
					}
				}
				if (serviceIdLst == null && descLst == null) {
					return null;
				}
				return new Object[] { serviceIdLst == null ? null : serviceIdLst.toArray(),
						descLst == null ? null : descLst.toArray() };
			// Payload is an int[][]: [0][0] is the service id and [1] the session ids the caller
			// knows. The same difference is computed over that service's sessions, with each new
			// one described as {int[]{service id, session id, session type}, service name}. An
			// unknown service returns null.
			case 268435459: // collect sessions
				Object[] obj = (Object[]) sb.readObject();
				ServiceImpl service = sm.findServiceById(((int[][]) obj)[0][0]);
				if (service != null) {
					serviceIds = ((int[][]) obj)[1];
					ids = service.getSessionIds();
					serviceIdLst = null;
					descLst = null;
					for (int i = 0; i < serviceIds.length; i++) {
						if (ArrayUtil.indexOf(ids, serviceIds[i]) < 0) {
							if (serviceIdLst == null) {
								serviceIdLst = new IntArrayList();
							}
							serviceIdLst.add(serviceIds[i]);
						}
					}
					for (int i = 0; i < ids.length; i++) {
						if (ArrayUtil.indexOf(serviceIds, ids[i]) < 0) {
							if (descLst == null) {
								descLst = new ObjectArrayList(10);
							}
							Session session = service.findSession(ids[i]);
							if (session != null) {
								descLst.add((Object) new Object[] {
										new int[] { service.getId(), session.getId(),
												session.getSessionType() },
										session.getServiceName() });
							}
						}
					}
					if (serviceIdLst != null || descLst != null) {
						return new Object[] {
								serviceIdLst == null ? null : serviceIdLst.toArray(),
								descLst == null ? null : descLst.toArray() };
					}
				}
				return null;
			// Adds the service found by alias to the SqlConfig.
			case 268435473:
				String serviceAlias = (String) sb.readObject();
				Service ser = sm.findByAlias(serviceAlias);
				sm.getSqlConfig().addService(ser);
				break;
			// Payload {old name, new name}: renames the SqlConfig node found under the old name.
			case 268435474:
				obj = (Object[]) sb.readObject();
				String oldServiceName = (String) obj[0];
				Object node = sm.getSqlConfig().lookup(oldServiceName);
				sm.getSqlConfig().rename(node, (String) obj[1]);
				break;

			// Removes the SqlConfig node found under the given name.
			case 268435475:
				oldServiceName = (String) sb.readObject();
				node = sm.getSqlConfig().lookup(oldServiceName);
				sm.getSqlConfig().remove(node);
				break;
			default:
				throw ErrorFactory.create("Inner Error for call function " + funId,
						393216);
		}
		return null;
	}

	// return false if there is no such service.

	public boolean isServiceAlive(Service s) {
		// Any lookup failure, including an unknown alias, counts as not alive.
		try {
			ServiceImpl service = findServiceFor(s);
			if (service == null) {
				return false;
			}
			return service.isAlive();
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Resolution goes through the alias, which is parsed as connection info and matched by JDBC
	 * URL.
	 */
	public final ServiceImpl findServiceFor(Service s) throws SQLException {
		return getService(s.getAlias());
	}

	/**
	 * Unlike findByAlias, this never returns null: an unknown key throws error 32771.
	 */
	public final ServiceImpl getService(String key) throws SQLException {
		ServiceImpl goon =(ServiceImpl) findByAlias(key);
		if (goon == null) {
			throw ErrorFactory.create("Failed to find service " + key,
					32771);
		}
		return goon;
	}

	// 数据库交互信息

	public void doTransaction(int sqlType, GetServerInterface sqlInfo) throws SQLException {
		dispatchTransaction(sqlType, sqlInfo);
	}

	/**
	 * For type 200 with a Session not yet bound to a server, the server is looked up by the
	 * session's service name, bound, and given the transaction directly, and listeners are not
	 * told. Every other case posts notifyListeners to the AWT event queue, so listeners run later
	 * on that thread and this method returns first.
	 */
	private void dispatchTransaction(final int sqlType, final GetServerInterface sqlInfo)
			throws SQLException {
		switch (sqlType) {
			case 200:
				Session session = (Session) sqlInfo;
				if (session.getServer() == null) {
					ServiceImpl sec = getService(session.getServiceName());
					session.setServer(sec);
					sec.doTransaction(sqlType, sqlInfo);
					return;
				}
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				notifyListeners(sqlType, sqlInfo);
			}
		});
	}

	// listeners notified of every transaction
	private ObjectArrayList listeners = new ObjectArrayList();

	public void addTransactionWatcherListner(RemoteStatement remoteStatement) {
		synchronized (listeners) {
			listeners.add(remoteStatement);
		}
	}

	public void removeTransactionWatcherListner(RemoteStatement remoteStatement) {
		synchronized (listeners) {
			listeners.remove(remoteStatement);
		}
	}

	/**
	 * Holds the list lock for the whole pass, so add and remove wait. An exception from one
	 * listener is dropped and the rest are still called.
	 */
	private void notifyListeners(int sqlType, GetServerInterface sqlInfo) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				try {
					RemoteStatement trans = (RemoteStatement) listeners.getElement(i);
					trans.doTransaction(sqlType, sqlInfo);
				} catch (Exception ignored) {

				}
			}
		}
	}

	// 连接管理信息

	public byte[] handleRemoteCall(int funId, SerialBuffer sb) throws SQLException {
		return handleRemoteControl(this, funId, sb);
	}

	/**
	 * Reads an 8-byte token and decrypts it with the manager's DES key, or with
	 * Defaults.DEFAULT_KEY when none is set. The token is accepted when its first int minus a
	 * fixed constant equals its second int. On success, the reply is the serialized
	 * getServiceStates result encrypted with the same key; otherwise error 270338 is thrown.
	 */
	private static byte[] handleRemoteControl(ServerManager sm, int funId, SerialBuffer sb)
			throws SQLException {
		byte[] buf = (byte[]) sb.readObject();
		byte[] key = sm.key;
		if (key == null) {
			key = Defaults.DEFAULT_KEY;
		}
		DES des = new DES(new DesKey(key, 0, key.length, false));
		boolean accept = false;
		if (key.length > 0 && buf != null && buf.length == 8) {
			byte[] encrypt = des.decrypt(buf, 0, buf.length);
			if (ByteCodec.readInt(encrypt, 0, 4) - 0x04c9402d == ByteCodec.readInt(encrypt, 4, 4)) {
				accept = true;
			}
		}
		if (accept) {
			Object[][] states = sm.getServiceStates();
			SerialBuffer osb = new SerialBuffer();
			osb.writeObject(states);
			byte[] b = osb.toByteArray();
			return des.encrypt(b, 0, b.length);
		} else {
			throw ErrorFactory.create("No right to use remote control", 270338);
		}
	}

	public void sendTask(int taskType, int[] ids) throws SQLException {
		sendTask(taskType, ids, null);
	}

	/**
	 * Needs a connected agent; shutdownService checks isConnected before calling this.
	 */
	public void sendTask(int taskType, int[] ids, Object arg) throws SQLException {
		agent.broadcastTask(new BroadcastTask(taskType, ids, arg));
	}

	/**
	 * Disabled services are ignored. With an agent, the stop is broadcast with the service id as
	 * task 101 for a forced close or task 100 for a normal one; without an agent, the service is
	 * closed locally.
	 */
	public void shutdownService(ServiceImpl service, boolean forceClose) throws SQLException {
		if (service != null) {
			if (!service.isDisabled()) {
				if (isConnected()) {
					if (forceClose) {
						sendTask(101, new int[] { service.getId() });
					} else {
						sendTask(100, new int[] { service.getId() });
					}
				} else {
					if (forceClose) {
						service.forceClose();
					} else {
						service.shutdown();
					}
				}
			}
		}

	}

	private SqlConfig sqlConfig = null;

	public SqlConfig getSqlConfig() {
		return this.sqlConfig;
	}

	public void setSqlConfig(SqlConfig service) {
		this.sqlConfig = service;
	}

	// server config change listener support
	private Vector configHandles = new Vector();
	private ServerConfigRegistry configListener = null;

	/**
	 * Returns the stored Vector itself. Handles added to it after setConfigListener are not
	 * registered until a listener is set again.
	 */
	public Vector getConfigHandles() {
		return this.configHandles;
	}

	public ServerConfigRegistry getConfigListener() {
		return configListener;
	}

	/**
	 * set ServerConfigChangeListener object,remember only set one, if you
	 * redo,need first call clearConfigListener method to unbind old
	 * ServerConfigChangeListener object
	 * 
	 * @param Listener
	 *            ServerConfigRegistry object
	 */
	public void setConfigListener(ServerConfigRegistry Listener) throws Exception {
		// A null argument clears the current listener. A second listener is refused with an
		// exception until clearConfigListener runs. On success, every stored handle and the
		// SqlConfig, when set, are registered with the listener.
		if (Listener == null) {
			clearConfigListener();
			return;
		}
		if (this.configListener != null) {
			throw new Exception(
					"Have set ServerConfigChangeListener object,can redo call this method,please first call clearServerConfigChangeListener method");
		}
		this.configListener = Listener;
		for (int i = 0; i < this.configHandles.size(); i++) {
			this.configListener.addServerConfigChangeHandle(((ConfigChangeHandle) this.configHandles
					.elementAt(i)));
		}
		if (this.getSqlConfig() != null) {
			this.configListener.addServerConfigChangeHandle(this.getSqlConfig());
		}
	}

	/**
	 * remove old ServerConfigChangeListener object
	 * 
	 */
	public void clearConfigListener() {
		// Unregisters the stored handles and the current SqlConfig, then drops the listener; with
		// no listener set, it does nothing.
		if (this.configListener == null) {
			return;
		}
		for (int i = 0; i < this.configHandles.size(); i++) {
			this.configListener.removeServerConfigChangeHandle(((ConfigChangeHandle) this.configHandles
					.elementAt(i)));
		}
		if (this.getSqlConfig() != null) {
			this.configListener.removeServerConfigChangeHandle(this.getSqlConfig());
		}
		this.configListener = null;
	}
}
