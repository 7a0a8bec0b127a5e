/*
 * Base for a connection node in a tree of result handlers. Each instance gets a process-wide
 * positive id, keeps its Context and tracks child statement handles in a vector. handleEvent
 * updates that child list or the creation time and then forwards the event to the parent handler,
 * which may be a ConnectionPool. Location, host and port are derived from the Context. Activity
 * status compares the last touch time with the clock. Subclasses supply close, isClosed and
 * collectAll.
 */
package com.valsalia.sql.common;

import com.valsalia.global.Context;
import com.valsalia.global.SystemClock;

import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractConnection
        implements ResultHandler, PoolEvent {


    /**
     * Guards idCounter so that concurrent constructors never receive the same id.
     */
    private static final transient Object lock = new Object();

    /**
     * Seeded from the clock and masked to a non-negative value, so the first id of each run starts
     * at an arbitrary point.
     */
    private static transient int idCounter = (int) SystemClock.currentTimeMillis() & 0x7FFFFFFF;

    /**
     * Wraps to 0 before incrementing at Integer.MAX_VALUE, so the returned id is at least 1. From
     * MAX_VALUE the next id is 1.
     */
    private static int nextId() {
        synchronized (AbstractConnection.lock) {
            if (idCounter == Integer.MAX_VALUE) {
                idCounter = 0;
            }
            ++idCounter;
            return idCounter;
        }
    }

    private int id;
    private long creationTime;
    private int status;
    private String description;
    private long lastActive;

    public int getId() {
        return id;
    }


    public ConnectionPool getPool() {
        return parent instanceof ConnectionPool
                ? (ConnectionPool) parent
                : null;
    }

    public void setPool( ConnectionPool pool ) {
        this.parent = pool;

    }




    /**
     * Walks from the end so that removing a closed handle does not shift entries not yet visited.
     * Closed handles are pruned as a side effect. Returns the first open handle whose table id
     * matches, or null.
     */
    public StatementHandle findChild(int id) {
        synchronized (children) {
            for (int i = children.size() - 1; i >= 0; i--) {
                StatementHandle statementHandle = (StatementHandle) children.elementAt(i);
                if (statementHandle.isClosed()) {
                    children.removeElementAt(i);
                    continue;
                }
                if (statementHandle.getTableId() == id) {
                    return statementHandle;
                }
            }
        }
        return null;
    }


    /**
     * Without a parent the event is ignored entirely, and even the child list is left unchanged.
     * Otherwise 200 restamps the creation time, 201 empties the children, and 300 and 301 add or
     * remove the source; the event is then passed up. When the parent is a ConnectionPool, 200 and
     * 201 also register or drop the source in its list.
     */
    public void handleEvent(int event, PoolEvent source)
            throws SQLException {

        if (parent != null) {
            switch (event) {
                case 200:
                    setCreationTime(SystemClock.currentTimeMillis());
                    break;
                case 201:
                    children.removeAllElements();
                    break;
                case 300:
                    children.addElement(source);
                    break;
                case 301:
                    children.removeElement(source);
            }

            parent.handleEvent(event, source);
        }
    }

    protected AbstractConnection( Context config, ResultHandler parent) {
        // The initial status comes from ValueCodec.currentThreadId, which is derived from the
        // current thread's hash code.
        this(nextId(), ValueCodec.currentThreadId(), config, parent);
    }

    protected AbstractConnection(int id, int status,  Context config, ResultHandler parent) {
        this.id = id;
        setStatus(status);
        this.config = config;
        this.parent = parent;
    }

    public String toString() {
        return getLocation();
    }

    public String getLocation() {
        String host = getHost();
        // With host "db", port 0 and database "sales" this yields "//db:8029/sales". Without a
        // host, getHost returns "" and the result is just the database name.
        return host == null || host.length() == 0 ? getName() : "//" + host + ":" + getPort() + "/" + getName();
    }

    public String getUrl() {
        return config.url;
    }

    public String getName() {
        return config.database;
    }

    public String getHost() {
        return config.host == null ? "" : config.host;
    }

    public int getPort() {
        int port = 0;
        if (config.host != null) {
            // A configured port of 0 falls back to 8029. Without a host the port is reported as 0.
            port = config.port == 0 ? 8029 : config.port;
        }
        return port;
    }

    public abstract boolean isClosed() throws SQLException;

    public abstract void close() throws SQLException;


    public void setCreationTime(long creationTime) {
        // Also resets lastActive, so a freshly stamped connection counts as just used.
        this.lastActive = this.creationTime = creationTime;
    }

    public java.util.Date getCreationDate() {
        return new java.util.Date(creationTime);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }




    public void touch() {
        lastActive = SystemClock.timeMillis(2);
    }

    protected long getLastActive() {
        return lastActive;
    }

    /**
     * Idle time is only measured when config.activityTracking is set; otherwise an open connection
     * reports running. Seconds use integer division: 2 s idle gives running, 90 s gives "idle 90
     * seconds" and 150 s gives "idle 2 minutes".
     */
    public String getActivityStatus() throws SQLException {
        String status = "unknown";
        if (isClosed()) {
            status = "closed";
        } else {
            if (config.activityTracking) {
                long seconds = (SystemClock.timeMillis(2) - lastActive) / 1000;
                if (seconds <= 2) {
                    status = "running";
                } else if (seconds < 120) {
                    status = "idle " + seconds + " seconds";
                } else {
                    status = "idle " + (seconds / 60) + " minutes";
                }
            } else {
                status = "running";
            }
        }
        return status;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    protected void setDescription( String description ) {
        this.description = description;
    }



    public Vector getChildren() {
        Vector children = new Vector();
        fillChildren(children);
        return children;
    }

    /**
     * Copies under the vector's own lock, which its synchronized methods share, so the caller gets
     * a consistent snapshot while handleEvent adds or removes entries.
     */
    public void fillChildren( Vector children) {
        synchronized (this.children) {
            for (int i = 0; i < this.children.size(); i++) {
                children.addElement(this.children.elementAt(i));
            }
        }
    }

    public Vector getAllChildren() {
        Vector children = new Vector();
        collectAll(children);
        return children;
    }

    /**
     * Subclass hook that appends this connection's descendants to target. getAllChildren and
     * ConnectionPool.addAllConnections build on it.
     */
    public abstract void collectAll( Vector target);

    protected ResultHandler parent;

    protected Vector children;

    protected  Context config;
    {
        // Runs before the constructor body, so the list already exists when either constructor
        // executes.
        children=new Vector();
    }
}
