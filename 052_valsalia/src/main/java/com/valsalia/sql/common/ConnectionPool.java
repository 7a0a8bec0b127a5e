/*
 * Keeps the list of connections registered for one Context and relays events from them to a parent
 * handler. Connections enter and leave the list through handleEvent: 200 adds, 201 removes and 101
 * clears. Every event is then passed up. start and shutdown change the state only for pools that
 * have a host. shutdown closes every connection, empties the list and reports close failures as
 * one chained SQLException. Lookups and copies lock the connections vector so that they see a
 * consistent list.
 */
package com.valsalia.sql.common;

import com.valsalia.global.Context;
import com.valsalia.global.SystemClock;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A <tt>ConnectionPool</tt> tracks the connections opened for one
 * configuration and passes their events on to its parent handler.
 */
public class ConnectionPool
    extends NamedValue
    implements ResultHandler, PoolEvent {

    private int id;
    protected ResultHandler parent;

    private java.sql.SQLException lastError;

    private java.util.Vector connections = new Vector();

    protected Context config;

    private long lastUsed;
    private int timeout;

    protected int state;

    /**
     * States are consecutive codes from 0 to 3, and isAlive counts only RUNNING and SLEEPING.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_RUNNING = STATE_UNKNOWN + 1;
    public static final int STATE_SLEEPING = STATE_RUNNING + 1;
    public static final int STATE_STOPPED = STATE_SLEEPING + 1;

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }


    public ResultHandler getParent() {
        return parent;
    }

    public ConnectionPool getPool() {
        return this;
    }

    public java.sql.SQLException getLastError() {
        return lastError;
    }

    public void setLastError( java.sql.SQLException lastError ) {
        this.lastError = lastError;
    }

    public Context getConfig() {
        return config;
    }

    /**
     * A pool without a host is forced to RUNNING whatever state is passed, and with autoStart it
     * also calls setRequired(false). Pools with a host keep the given state until start or
     * shutdown changes it.
     */
    public ConnectionPool( int id,
                           int timeout,
                           int state,
                           Context config,
                           ResultHandler parent,
                           String name,
                           boolean autoStart,
                           boolean hidden,
                           String comment) {
        super(name, autoStart, hidden, comment);
        this.id = id;
        setTimeout( timeout);
        this.state = state;
        this.config = config;
        this.parent = parent;

        if ( isLocal()) {
            this.state = STATE_RUNNING;
            if ( autoStart) {
                setRequired( false);
            }
        }
    }

    /**
     * Ignores events completely when there is no parent. 100 records the time of use, 101 clears
     * the list, and 200 and 201 add or remove the source connection. Other codes, such as a
     * connection's 300 and 301, pass through untouched to the parent.
     */
    public void handleEvent(int event, PoolEvent source)
            throws SQLException {

        if (parent != null) {
            switch (event) {
                case 100:
                    setLastUsed(SystemClock.currentTimeMillis());
                    break;
                case 101:
                    connections.removeAllElements();
                    break;
                case 200:
                    connections.addElement(source);
                    break;
                case 201:
                    connections.removeElement(source);
                    break;
            }

            parent.handleEvent(event, source);
        }
    }




    public String getSchemaName() {
        return config.schema;
    }

    public String getUrl() {
        return config.location;
    }

    protected int getConnectionMode() {
        return config.connectionMode;
    }

    public String toString() {
        return getUrl();
    }



    public boolean isLocal() {
        return config.host == null;
    }



    public boolean isAlive() throws SQLException {
        return state == STATE_RUNNING || state == STATE_SLEEPING;
    }

    /**
     * Has no effect on a local pool, which the constructor already set to RUNNING. The 100 event
     * stamps lastUsed before it is forwarded.
     */
    public void start() throws SQLException {
        if (!isLocal()) {
            state = STATE_RUNNING;
            if (parent != null) {
                handleEvent(100, this);
            }
        }
    }


    /**
     * Acts only when the connection mode is 1. Each connection is judged by its own
     * config.idleTimeout against the time since its last touch. Closing continues past individual
     * failures.
     */
    protected void closeIdleConnections() throws SQLException {
        if (config.connectionMode == 1) {
            java.sql.SQLException ex = null;

            synchronized (connections) {
                // Iterating from the end keeps the remaining indices valid even if a close removes
                // its own entry from this vector.
                for (int i = connections.size() - 1; i >= 0; i--) {
                    AbstractConnection wrapper =
                            (AbstractConnection) connections.elementAt(i);
                    try {
                        if (SystemClock.timeMillis(2) - wrapper.getLastActive() >
                                wrapper.config.idleTimeout) {
                            wrapper.close();
                        }
                    }
                    catch (java.sql.SQLException e) {
                        // The first failure is thrown after the loop, and later ones are chained
                        // to it with setNextException.
                        if (ex == null) {
                            ex = e;
                        }
                        else {
                            ex.setNextException(e);
                        }
                    }
                }
            }
            if (ex != null) {
                throw ex;
            }
        }
    }

    public void shutdown() throws SQLException {
        if (!isLocal()) {
            // Marked STOPPED before closing begins, so isAlive is already false while connections
            // are being closed.
            state = STATE_STOPPED;
            java.sql.SQLException ex = null;

            synchronized (connections) {
                try {
                    for (int i = connections.size() - 1; i >= 0; i--) {
                        AbstractConnection wrapper =
                                (AbstractConnection) connections.elementAt(i);
                        try {
                            wrapper.close();
                        }
                        catch (java.sql.SQLException e) {
                            if (ex == null) {
                                ex = e;
                            }
                            else {
                                ex.setNextException(e);
                            }
                        }
                    }
                }
                finally {
                    // The list is emptied even when a close throws an unchecked exception.
                    connections.removeAllElements();
                }
            }

            // After a close failure the 101 event is never sent, because the throw comes first.
            if (ex != null) {
                throw ex;
            }


            if (parent != null) {
                handleEvent(101, this);
            }
        }
    }

    public void setLastUsed( long time) {
        lastUsed = time;
    }

    public java.util.Date getLastUsed() {
        return new java.util.Date( lastUsed);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int minutes) {
        timeout = minutes;
    }

    public int getState() {
        return state;
    }

    /**
     * Any state that is not alive reports "STOPPED", including UNKNOWN (0).
     */
    public String getStateName() throws SQLException {
        String stateName = "UNKNOWN";
        if (!isAlive()) {
            stateName = "STOPPED";
        }
        else {
            switch (state) {
                case STATE_RUNNING:
                    stateName = "RUNNING";
                    break;
                case STATE_SLEEPING:
                    stateName = "SLEEPING";
                    break;
            }
        }
        return stateName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public java.util.Vector getConnections() {
        Vector connections = new Vector();
        copyConnections(connections);
        return connections;
    }

    public void copyConnections(Vector connections) {
        synchronized (this.connections) {
            for (int i = 0; i < this.connections.size(); i++) {
                connections.addElement(this.connections.elementAt(i));
            }
        }
    }

    /**
     * Locks both the pool and the vector. The ids come back in the vector's current order.
     */
    public synchronized int[] getConnectionIds() {
        int[] ids;
        synchronized (connections) {
            ids = new int[connections.size()];
            for (int i = 0; i < ids.length;i++){
                ids[i] = ( (AbstractConnection) connections.get(i)).getId();
            }

        }
        return ids;
    }

    /**
     * Prunes closed connections while searching from the end. If isClosed itself throws, the
     * connection is kept and still checked for a matching id.
     */
    public AbstractConnection findConnection(int id) {
        synchronized (connections) {
            for (int i = connections.size() - 1; i >= 0; i--) {
                AbstractConnection con = (AbstractConnection) connections.elementAt(i);
                try {
                    if (con.isClosed()) {
                        connections.removeElementAt(i);
                        continue;
                    }
                }
                catch (SQLException ex) {
                }
                if (con.getId() == id) {
                    return con;
                }
            }
        }
        return null;
    }

    public Vector getAllConnections() {
        Vector all = new Vector();
        addAllConnections(all);
        return all;
    }

    /**
     * Delegates to each connection's collectAll, so the target receives whatever each subclass
     * adds, in list order.
     */
    public void addAllConnections(Vector all ) {
        synchronized (connections) {
            for (int i = 0; i < connections.size(); i++) {
                ((AbstractConnection) connections.elementAt(i)).collectAll(all);
            }
        }
    }
}
