package com.valsalia.msg;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.sql.SQLException;

/**
 * A service: the database one URL names, served to remote clients. It keeps the connections its
 * clients opened, and tells its listener when it starts and stops. state is 0 while unknown, 1
 * running, 3 stopped.
 */
public abstract class RemoteService implements ServerInfo, GetServerInterface {
    protected final int id;
    protected final int port;
    protected final int serviceType;
    /** The parsed URL: protocol (3 for RMI), host, port and database. */
    protected ConnectionInfo settings;
    protected TransactionListener listener;
    protected volatile int state;
    private String displayName;
    private boolean autorun;
    private boolean logEnabled;
    private String logFile;
    private boolean locked;
    private SQLException lastException;
    private final ObjectList connections = new ObjectList();

    protected RemoteService(int id, int port, int serviceType, ConnectionInfo info, TransactionListener listener,
            String displayName, boolean autorun, boolean logEnabled, String logFile) {
        this.id = id;
        this.port = port;
        this.serviceType = serviceType;
        this.settings = info;
        this.listener = listener;
        this.displayName = displayName;
        this.autorun = autorun;
        this.logEnabled = logEnabled;
        this.logFile = logFile;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getServiceType() {
        return serviceType;
    }

    public RemoteService getServer() {
        return this;
    }

    public String getName() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return displayName;
    }

    public String getUrl() {
        return settings.url;
    }

    public ConnectionInfo getConnectionInfo() {
        return settings;
    }

    public ConnectionInfo getConfig() {
        return settings;
    }

    public String getConnectionKey() {
        return settings.connectionKey;
    }

    public boolean isAutorun() {
        return autorun;
    }

    public void setAutorun(boolean autorun) {
        this.autorun = autorun;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    /** A locked service keeps running when the registry stops the others. */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public SQLException getLastException() {
        return lastException;
    }

    public void setLastException(SQLException e) {
        this.lastException = e;
    }

    public String toString() {
        return displayName;
    }

    /**
     * The RMI name the service is bound under, as the remote driver looks it up: the sub-protocol,
     * RMI, '/' and the database in lower case, in the registry at the URL's host and port. That
     * registry is started here when none answers on the port.
     */
    protected String getServiceJndiName() throws SQLException {
        int p = Integer.parseInt(settings.port);
        try {
            LocateRegistry.getRegistry(settings.host, p).list();
        } catch (RemoteException notRunning) {
            try {
                LocateRegistry.createRegistry(p);
            } catch (RemoteException e) {
                throw ErrorFactory.create("Failed to start an RMI registry on port " + p + ": " + e, e, 0x60000);
            }
        }
        return "//" + settings.host + ":" + settings.port + "/" + settings.properties.getProperty("hxtt.jdbc.subprotocol")
                + ErrorFactory.protocolNames[settings.protocol] + "/" + settings.database.toLowerCase();
    }

    public void start() throws SQLException {
        state = 1;
        notifyListener(100);
    }

    public void stop() throws SQLException {
        state = 3;
        notifyListener(101);
    }

    public boolean isActive() throws SQLException {
        return state == 1;
    }

    public boolean isStarted() throws SQLException {
        return isActive();
    }

    public boolean isRunning() {
        try {
            return isActive();
        } catch (SQLException e) {
            return false;
        }
    }

    /** Tells the listener again whether the service runs (-100) or not (-101). */
    protected void heartbeat() throws SQLException {
        notifyListener(isActive() ? -100 : -101);
    }

    protected void notifyListener(int event) throws SQLException {
        if (listener != null)
            listener.doTransaction(event, this);
    }

    /** A connection opened (200) through this service joins its list, and leaves it when closed (201). */
    public void doTransaction(int event, GetServerInterface source) throws SQLException {
        if (source instanceof ConnectionHandle) {
            synchronized (connections) {
                if (event == 200 && !connections.contains(source))
                    connections.add(source);
                else if (event == 201)
                    connections.removeElement(source);
            }
        }
        if (listener != null)
            listener.doTransaction(event, source);
    }

    public ConnectionHandle findConnection(int connectionId) {
        synchronized (connections) {
            for (int i = 0; i < connections.size(); i++) {
                ConnectionHandle c = (ConnectionHandle) connections.get(i);
                if (c.getId() == connectionId)
                    return c;
            }
        }
        return null;
    }

    public int[] getConnectionIds() {
        synchronized (connections) {
            int[] ids = new int[connections.size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = ((ConnectionHandle) connections.get(i)).getId();
            return ids;
        }
    }

    public Object[] getConnections() {
        synchronized (connections) {
            return connections.toArray();
        }
    }
}
