/*
 * Keeps a registry of connection pools in the inherited list. Every lookup scans that list in
 * order while holding this object's lock. createConnection and loadProperties parse a connection
 * string and build either a remote pool or a local pool, then add it. createConnection and
 * removeConnection also report the change to the transaction callback with codes 102 and 103.
 * Pools are saved and restored either as name-keyed Properties entries or as describeConnection
 * arrays. The registry also keeps a shared pool of reusable byte buffers and one ConnectionServer
 * per host:port, which RequestDispatcher and RmiConnection use.
 */
package com.valsalia.sql.server;

import com.valsalia.global.SQLState;
import com.valsalia.global.DateUtil;
import com.valsalia.global.RecordList;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.BucketTable;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.IdleMonitor;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.NamedItem;
import com.valsalia.sql.common.ObjectSerializer;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class ConnectionRegistry extends AbstractRegistry {
    private final static transient Object idLock    = new Object();
    /**
     * Seeded from the clock and masked to a non-negative int, so ids from different runs are
     * unlikely to start at the same value.
     */
    private static transient int idCounter = (int)DateUtil.currentMillis() & Integer.MAX_VALUE;
    protected String              host;
    protected int                 port;
    protected String serviceName = null;
    protected TransactionCallback transactionHandler;
    protected IdleMonitor         idleMonitor       = null;
    /**
     * Released ByteArrayBuilders waiting for reuse; each access synchronizes on this list.
     */
    private RecordList             bufferPool        = new RecordList();
    /**
     * Maps "host:port" to its ConnectionServer; while a session is being built, the key briefly
     * holds a placeholder.
     */
    private BucketTable           sessionCache      = new BucketTable(10, true);

    private static final String   AUTORUN_KEY       = "_autorun";
    private static final String   LOG_KEY           = "_log";
    private static final String   LOGFILE_KEY       = "_logfile";

    /* next unique id, wrapping around at Integer.MAX_VALUE. */
    private static int nextId() {
      synchronized (idLock) {
        // Resetting to 0 before the increment keeps results in 1..Integer.MAX_VALUE, so ids are
        // always positive; callers treat a version of 0 or less as "assign a new one".
        if(idCounter == Integer.MAX_VALUE) {
          idCounter = 0;
        }
        return ++idCounter;
      }
    }

    /**
     * Matches on the exact, case-sensitive url, so two spellings of the same address count as
     * different pools.
     */
    public ConnectionPool findByConnectionInfo(ConnectionConfig info) {
	if(info == null) {
	    return null;
	}
	synchronized(this) {
	    for(int i = 0; i < size(); i++) {
		ConnectionPool cp = (ConnectionPool)getByIndex(i);
		if(cp.getUrl().equals(info.url)) {
		    return cp;
		}
	    }
	    return null;
	}
    }

    /**
     * Returns the session versions in list order, not handle ids.
     */
    public synchronized int[] getAllIds() {
        int[] ids = new int[size()];
        for(int i=0; i<ids.length; i++) {
          ids[i] = ((ConnectionPool)getByIndex(i)).getSessionVersion();
        }
        return ids;
    }

    public ConnectionPool findById(int id) {
      synchronized(this) {
        for(int i = 0; i < size(); i++) {
          ConnectionPool cp = (ConnectionPool)getByIndex(i);
          if(cp.getSessionVersion() == id) {
            return cp;
          }
        }
      }
      return null;
    }

    /**
     * Returns the first pool whose findConnection knows the handle.
     */
    public ConnectionPool findByHandle(int handleId) {
	ConnectionPool cp = null;
	synchronized(this) {
	    for(int i = 0; i < size(); i++) {
		cp = (ConnectionPool)getByIndex(i);
		if(cp.findConnection(handleId) != null) {
		    return cp;
		}
	    }
	    return null;
	}
    }

	public ConnectionPool findPoolByName(String name) {
	    synchronized(this) {
		for(int i = 0; i < size(); i++) {
		    ConnectionPool cp = (ConnectionPool)getByIndex(i);
		    if(cp.getName().equals(name)) {
			return cp;
		    }
		}
	    }
	    return null;
	}

	/**
	 * Unlike findByConnectionInfo, this compares the protocol string without regard to case.
	 */
	public ConnectionPool findByAddress(String url) {
	    synchronized(this) {
		for(int i = 0; i < size(); i++) {
		    ConnectionPool cp = (ConnectionPool)getByIndex(i);
		    if(cp.getProtocol().equalsIgnoreCase(url)) {
			return cp;
		    }
		}
	    }
	    return null;
	}

	/** The pool serving the data source's address (the admin window's lookups). */
	public ConnectionPool findPool(NamedItem item) {
	    return item == null ? null : findByAddress(item.getProtocol());
	}

	public boolean isRegistered(NamedItem item) {
	    return findPool(item) != null;
	}

	public boolean isRunning(NamedItem item) {
	    ConnectionPool cp = findPool(item);
	    return cp != null && cp.getState() == ConnectionPool.STATE_RUNNING;
	}

	public ConnectionPool findByTypeAndName(int driverIndex, String databaseName) {
	    synchronized(this) {
		for(int i = 0; i < size(); i++) {
		    ConnectionPool cp = (ConnectionPool)getByIndex(i);
		    ConnectionConfig info = cp.getConfig();
		    // Only pools whose config names a host (remote pools) can match.
		    if(info.host != null && info.driverIndex == driverIndex
			    && info.databaseName.equalsIgnoreCase(databaseName)) {
			return cp;
		    }
		}
	    }
	    return null;
	}


	public NamedItem findByConnectionString(String connInfo) {
	    ConnectionConfig info = HxttDriver.parseConnectionInfo(connInfo);
	    if(info != null) {
		return findByConnectionInfo(info);
	    }
	    return null;
	}


	/* create a new connection from value array */
	public ConnectionPool restoreConnection(Object[] value) throws SQLException {
	    // Reads the layout written by describeConnection: value[0] holds version, timeout and
	    // state; value[3] holds the autorun and log flags; value[4] is the log file.
	    return createConnection(
				    ((int[])value[0])[0],
				    ((int[])value[0])[1],
				    ((int[])value[0])[2],
				    (String)value[1],
				    (String)value[2],
				    ((boolean[])value[3])[0],
				    ((boolean[])value[3])[1],
				    (String)value[4]);
	}

	/* Returns the object array which contains
	 *	version, timeout, state, name, url, autorun, log, logfile info.
	 */
	public static Object[] describeConnection(ConnectionPool cp) {
	    // Element order must stay in step with restoreConnection and with code 102 in
	    // RequestDispatcher.handleCommand.
	    return new Object[] {
		new int[] {
		    cp.getSessionVersion(), 
		    cp.getTimeout(), 
		    cp.getState()},
		cp.getName(),
		cp.getProtocol(),
		new boolean[] {
		    cp.isVisible(),
		    cp.isComputed()},
		cp.getExpression()};
	}

	/* creates and registers a connection pool unless a matching one exists. */
	public ConnectionPool createConnection(
					       int version, 
					       int timeout,
					       int state,
					       String cpName, 
					       String connInfo, 
					       boolean autorun, 
					       boolean log, 
					       String logfile) throws SQLException {
	    ConnectionConfig info = HxttDriver.parseConnectionInfo(connInfo);
	    if(info == null) {
		throw SQLState.SQLException(connInfo + " is not a valid jdbc urll!", 32771);
	    }
	    ConnectionPool cp = null;

	    synchronized(this) {
		// A pool is created either when a positive version is not yet registered or when no pool
		// has this url. For example, version 5 is unknown but the url is already present: a second
		// pool is still added. With version 0, the url check alone decides. In any other case cp
		// stays null and null is returned.
		if(((version > 0) && (findById(version) == null)) || (findByConnectionInfo(info) == null)) {
		    cp = newConnectionInstance(version, timeout, state, info, cpName, autorun, log, logfile);
		    add(cp, true);
		}
	    }
	    // The callback runs outside the lock, so a slow handler does not block lookups.
	    if((cp != null) && (transactionHandler != null))    {
		transactionHandler.doTransaction(102, cp);
	    }
	    return cp;
	}

	public ConnectionPool removeConnection(ConnectionPool cp) throws SQLException {
	    if(cp != null) {
		// Matching is by session version, so an equal-version entry is removed even if it is a
		// different instance; cp is reset so that null is returned when nothing matches.
		int version = cp.getSessionVersion();
		cp = null;
		synchronized(this) {
		    for(int i = 0; i < size(); i++) {
			if(((ConnectionPool)getByIndex(i)).getSessionVersion() == version)  {
			    cp = (ConnectionPool)remove(i);
			    break;
			}
		    }
		}
	    }
	    if(cp != null && transactionHandler != null) {
		transactionHandler.doTransaction(103, cp);
	    }
	    return cp;
	}

	/* creates an RMI-backed pool when the config names a host, else a local pool. */
	protected ConnectionPool newConnectionInstance(int version, int timeout, int state, 
						       ConnectionConfig info, String cpName, boolean autorun, boolean log, String logfile)
	    throws SQLException {
	    // A version of 0 or less gets a fresh positive id from nextId.
	    int newVersion = version > 0 ? version : nextId();
	    int ownerId = ObjectSerializer.currentThreadId();
	    SQLState.loadDriver(info.driverIndex); // its driver registers, so DriverManager opens the data source
	    // A non-null host selects RmiConnection, which connects through a ConnectionServer
	    // session.
	    if(info.host != null) {
		return (ConnectionPool)(new RmiConnection(this, newVersion, ownerId, state, info, transactionHandler, cpName, autorun, log, logfile));
	    } else {
		return new ConnectionPool(newVersion, ownerId, state, info, transactionHandler, cpName, autorun, log, logfile);
	    }
	}

	public ConnectionRegistry(TransactionCallback transactionHandler, String host, int port, String serviceName) {
	    this.transactionHandler = transactionHandler;
	    this.host = host;
	    this.port = port;
	    this.serviceName = serviceName;
	    // The idle monitor also runs RequestDispatcher loops and RmiConnection expiry loops, so
	    // closeAll must stop it.
	    idleMonitor         = new IdleMonitor(10 , 3000);
	}

	protected void finalize() throws SQLException {
	    closeAll();
	    transactionHandler  = null;
	    sessionCache        = null;
	    idleMonitor         = null;
	}

	public void closeAll() {
	    // Stops the background work first, then drops buffers, closes cached sessions, and finally
	    // closes each pool from a snapshot.
	    idleMonitor.stop();
	    bufferPool.clear();
	    synchronized(sessionCache) {
		Object[] es = sessionCache.values();
		for(int i=0; i<es.length; i++) {
		    if(es[i] instanceof ConnectionServer) {
			((ConnectionServer)es[i]).close();
		    }
		}
	    }

	    Object[] cps = this.toArray();
	    for(int i=0; i<cps.length; i++) {
		// A failure closing one pool is ignored, so the remaining pools are still closed.
		try{((ConnectionPool)cps[i]).close();} catch(SQLException e){}
	    }
	}

	/* starts autorun pools and closes other active, non-embedded ones. */
	public static void startAutoRunConnections(ConnectionRegistry cr) {
	    if(cr == null) {
		return;
	    }
	    Object[] cps = cr.toArray();
	    for(int i=0; i<cps.length; i++) {
		try   {
		    ConnectionPool cp = (ConnectionPool)cps[i];
		    // isVisible is the autorun flag (toProperties stores it under the _autorun key), so
		    // autorun pools are started and the others are closed only if active and not embedded.
		    if(cp.isVisible()) {
			cp.start();
		    } else {
			// Errors are caught per pool, so one failing pool does not stop the loop.
			if(cp.isActive() && !cp.isEmbedded()) {
			    cp.close();
			}
		    }
		} catch(Exception ex) {} //ignore error.
	    }
	}
	public static void stopConnections(ConnectionRegistry cr) {
	    if(cr == null) {
		return;
	    }
	    Object[] cps = cr.toArray();
	    for(int i=0; i<cps.length; i++) {
		try   {
		    ConnectionPool cp = (ConnectionPool)cps[i];
		    // Embedded pools are left running.
		    if(cp.isActive() && !cp.isEmbedded()) {
			cp.close();
		    }
		} catch(Exception ex) {} //ignore error.
	    }
	}

	protected ByteArrayBuilder acquireBuffer() {
	    synchronized(bufferPool) {
		// Reuses a released builder when one is available; otherwise it allocates one with an
		// initial size of 512.
		if(bufferPool.size() == 0) {
		    return new ByteArrayBuilder(512);
		}
		return (ByteArrayBuilder)bufferPool.removeFirst();
	    }
	}

	protected void releaseBuffer(ByteArrayBuilder buffer) {
	    synchronized(bufferPool) {
		// Callers return buffers here in a finally block after sending, as processRequest and
		// sendError do.
		bufferPool.add(buffer);
	    }
	}                                                      

	protected void registerSession(ConnectionServer session) {
	    sessionCache.remove(session.name);
	}

	public ConnectionServer getSession(String httpHost, int httpPort) throws SQLException {
	    // When the port equals this registry's port and its host is localhost, the registry's own
	    // host spelling is used, so such requests share one cache key.
	    if((this.port == httpPort) && ("localhost".equalsIgnoreCase(this.host))) {
		httpHost = this.host;
	    }
	    String name = new StringBuffer().append(httpHost).append(":").append(httpPort).toString();
	    Object o;
	    int timeout = 30000;
	    do {
		// The registry's buffer list serves as an "in progress" marker. The thread that inserts it
		// builds the session, and other threads see a non-ConnectionServer value and wait.
		o = sessionCache.putIfAbsent(name, bufferPool);
		if(o == null) {
		    ConnectionServer session = null;
		    try {
			session = new ConnectionServer(this, name, httpHost, httpPort, 50, serviceName);
			return session;
		    } finally {
			// Replaces the marker even when the constructor throws, so the key does not stay
			// marked.
			sessionCache.put(name, session);
		    }
		} else if(o instanceof ConnectionServer) {
		    return (ConnectionServer)o;
		}
		// Polls every 5 ms; a 30000 ms budget gives about 6000 attempts before the SQLException
		// below.
		if(timeout > 0) {
		    try { 
			Thread.sleep(5);
			timeout -= 5;
		    } catch(InterruptedException ex) { }
		}
	    } while(timeout > 0);
	    throw SQLState.SQLException("Failed to start remote service in 30s.", 721152);
	}

	/* serialize all connection pools. 
	   return a property set contains each connection pool entry in (key,value)=(name, url).*/
	public synchronized Properties toProperties() {
	    Properties props = new Properties();
	    NamedItem cp;
	    for(int i = 0; i < size(); i++) {
		cp = getByIndex(i);
		// Each pool writes name=url, name_autorun and name_log, plus name_logfile only when
		// logging is on.
		props.put(cp.getName(), cp.getProtocol());
		props.put(new StringBuffer().append(cp.getName()).append("_autorun").toString(), 
                          cp.isVisible() ? "true" : "false");
		props.put(new StringBuffer().append(cp.getName()).append("_log").toString(),
                          cp.isComputed() ? "true" : "false");
		if(cp.isComputed()) {
		    props.put(new StringBuffer().append(cp.getName()).append("_logfile").toString(), cp.getExpression());
		}
	    }
	    return props;
	}

	/* load connection pools from a property set whose entries are (key,value)=(name, url). */
	public synchronized void loadProperties(Properties props) {
	    Enumeration names = props.keys();
	    String n, name, url;
	    ConnectionPool cp;
	    boolean visible;
	    boolean computed;
	    String expression;
	    while(names.hasMoreElements()) {
		n = names.nextElement().toString();
		// Keys containing "_" are treated as option entries; as a result, a pool whose name
		// contains an underscore is not loaded.
		if(n.indexOf("_") >= 0) {
		    continue;
		}
		name = n;
		url = props.getProperty(name);
		visible = false;
		computed = false;
		expression = "";

		n = props.getProperty(new StringBuffer().append(name).append(AUTORUN_KEY).toString());
		if(n != null && n.equals("true")) {
		    visible = true;
		}
		n = props.getProperty(new StringBuffer().append(name).append(LOG_KEY).toString());
		if (n != null && n.equals("true")) {
		    computed = true;
		}
		// The log file is read only when logging is on; if that entry is missing, expression
		// becomes null.
		if(computed) {
		    expression = props.getProperty(new StringBuffer().append(name).append(LOGFILE_KEY).toString());
		}
		try   {
		    ConnectionConfig info = HxttDriver.parseConnectionInfo(url);
		    if(info == null) {
			continue;
		    }
		    // Pools whose url is already registered are skipped. Version 0 makes
		    // newConnectionInstance assign a new id, and no callback notification is made here.
		    if(findByConnectionInfo(info) == null) {
			add(newConnectionInstance(0, 0, 0, info, name, visible, computed, expression), false);
		    }
		} catch(SQLException ex) {
		    // A failing entry is printed and skipped, so the rest still load.
		    System.err.println(ex);
		}
	    }
	}

	/* return: one describeConnection() array per registered connection pool.
	 */
	public Object[][] describeAll() {
	    // Works on a snapshot from toArray, so the result stays consistent even if the list
	    // changes afterward.
	    Object[] cps = toArray();
	    Object[][] infos = new Object[cps.length][];
	    for(int i=0; i<cps.length; i++) {
		infos[i] = describeConnection((ConnectionPool)cps[i]);
	    }
	    return infos;
	}

	public synchronized void restoreAll(Object[][] infos) {

	    for(int i=0; i<infos.length; i++) {
		try   {
		    // Each entry goes through restoreConnection and createConnection, so duplicates are
		    // skipped and each restore fires the 102 callback. Errors are printed per entry.
		    restoreConnection(infos[i]);
		} catch(SQLException ex) {
		    System.err.println(ex);
		}
	    }
	}

}
