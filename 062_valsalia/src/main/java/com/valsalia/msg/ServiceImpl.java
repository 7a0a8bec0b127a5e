package com.valsalia.msg;

/**
 * A database service of the message server, as ServerManager lists and updates them and a
 * connection opened for one names it (AbstractJdbcConnection.getServer): its number, its session
 * timeout and server type, its name, alias, whether it starts with the server and whether it
 * logs, to which file; the data source it serves (its JDBC URL in it), whether it is disabled, the
 * last error one of its calls gave and the listener told of its transaction events. The
 * ServerGateway that opens a service makes it.
 */
public class ServiceImpl implements Service, GetServerInterface, RemoteStatement {
    protected int id;
    protected int timeout;
    protected int serverType;
    protected com.valsalia.global.ConnectionSettings settings;
    protected boolean disabled;
    protected java.sql.SQLException lastError;
    protected RemoteStatement transactionHandler;
    protected String name;
    protected String alias;
    protected boolean autorun;
    protected boolean logEnabled;
    protected String logFile;

    /**
     * A service as a ServerGateway opens it for ServerManager.newService: its alias is the URL of
     * its data source, by which the server finds it.
     */
    public ServiceImpl(int id, int timeout, int serverType, com.valsalia.global.ConnectionSettings settings,
            String name, boolean autorun, boolean logEnabled, String logFile, RemoteStatement transactionHandler) {
        this.id = id;
        this.timeout = timeout;
        this.serverType = serverType;
        this.settings = settings;
        this.name = name;
        this.alias = settings == null ? null : settings.url;
        this.autorun = autorun;
        this.logEnabled = logEnabled;
        this.logFile = logFile;
        this.transactionHandler = transactionHandler;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isAutorun() {
        return autorun;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAutorun(boolean autorun) {
        this.autorun = autorun;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public int getId() {
        return id;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getServerType() {
        return serverType;
    }

    public com.valsalia.global.ConnectionSettings getConnectionSettings() {
        return settings;
    }

    public String getJdbcUrl() {
        return settings == null ? null : settings.jdbcUrl;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void enable() {
        disabled = false;
    }

    public void disable() {
        disabled = true;
    }

    /** Keeps the error a call on one of the service's connections gave, as the dispatcher reports it. */
    public void recordError(java.sql.SQLException e) {
        lastError = e;
    }

    public RemoteStatement getTransactionHandler() {
        return transactionHandler;
    }

    /** The sessions (connections) opened on the service, as a session joins it (event 200). */
    protected final java.util.Vector sessions = new java.util.Vector();

    public Session findSession(int sessionId) {
        synchronized (sessions) {
            for (int i = 0; i < sessions.size(); i++)
                if (((Session) sessions.get(i)).getId() == sessionId)
                    return (Session) sessions.get(i);
        }
        return null;
    }

    /** A session as the server's control command 201 closes it. */
    public RemoteConnection getConnection(int sessionId) {
        return findSession(sessionId);
    }

    public int[] getSessionIds() {
        synchronized (sessions) {
            int[] ids = new int[sessions.size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = ((Session) sessions.get(i)).getId();
            return ids;
        }
    }

    /** Whether the service has a session open. */
    public boolean isAlive() {
        return !sessions.isEmpty();
    }

    /** Closes every session of the service, whether or not it is busy. */
    public void forceClose() throws java.sql.SQLException {
        Object[] open = sessions.toArray();
        sessions.clear();
        for (int i = 0; i < open.length; i++)
            ((Session) open[i]).close();
    }

    /** Stops a service that runs with the server: its sessions closed. */
    public void shutdown() throws java.sql.SQLException {
        forceClose();
    }

    /**
     * A session joins the service when opened (200) and leaves it when closed (201); the event
     * then goes to the service's listener.
     */
    public void doTransaction(int type, GetServerInterface source) throws java.sql.SQLException {
        if (type == 200 && source instanceof Session && !sessions.contains(source))
            sessions.add(source);
        else if (type == 201)
            sessions.remove(source);
        if (transactionHandler != null)
            transactionHandler.doTransaction(type, source);
    }
}
