/*
 * Base for a pooled connection node that sits between a parent listener, often a ConnectionPool,
 * and a list of child channels. Events given to handleEvent update local state and are then passed
 * on to the parent, but only when a parent is set. Each instance gets a process-wide id from a
 * locked counter, and that id alone decides equality and lookups. Settings come from a
 * ConnectionConfig, and activity timestamps feed the idle text of getStatus.
 */
package com.dorlafen.msg;

import com.dorlafen.global.TimeUtil;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public abstract class Connection implements EventListener, PoolMember {

    private static final transient Object LOCK = new Object();
    /**
     * Starts at the clock value with the sign bit cleared, so it is never negative.
     */
    private static transient int idCounter = (int) TimeUtil.currentTimeMillis() & 0x7fffffff;

    private static int nextId() {
        synchronized (LOCK) {

            // At the maximum the counter restarts, so the next id is 1 rather than an overflow
            // into negative values; ids run from 1 to Integer.MAX_VALUE.
            if (idCounter == Integer.MAX_VALUE) {
                idCounter = 0;
            }
            return ++idCounter;
        }
    }


    public static int getCurrentThreadId() {
        long threadId = Thread.currentThread().getId();
        // Thread ids are long, and the cast keeps only their low 32 bits.
        return (int) threadId;

    }

    private int id;

    private int threadId;

    @Override
    public int getId2() {
        return id;
    }

    protected EventListener parent;
    /**
     * Raw Vector of ClosableChannel entries; it is also the lock for searches and copies.
     */
    protected Vector children = new Vector();

    @Override
    public ConnectionPool getPool() {
        if (parent instanceof ConnectionPool) {
            return (ConnectionPool) parent;
        }
        return null;
    }

    public void setPool(ConnectionPool pool) {
        parent = pool;
    }

    // closed channels met during the search are dropped from the list
    public ClosableChannel findById(int handle) {
        synchronized (children) {
            // The walk runs from the end, so removeElementAt only shifts entries that have already
            // been visited.
            for (int i = children.size() - 1; i >= 0; --i) {
                ClosableChannel dbc = (ClosableChannel) children.elementAt(i);
                if (dbc.isClosed()) {
                    children.removeElementAt(i);
                } else if (dbc.getId2() == handle) {
                    return dbc;
                }
            }
            return null;
        }
    }

    /**
     * 处理事件后再转发给上层监听者
     */
    public void handleEvent(int event, PoolMember pm) throws SQLException {
        // Without a parent the event is ignored entirely, including the local bookkeeping below.
        if (parent != null) {
            switch (event) {
                case EVENT_ADD_CHILD:
                    // Adding a child restamps both the created and the last-activity times;
                    // removing a child clears every child, not just pm.
                    setCreatedTime(TimeUtil.currentTimeMillis());
                    break;
                case EVENT_REMOVE_CHILD:
                    children.removeAllElements();
                    break;
                case EVENT_ADD_ITEM:
                    children.addElement(pm);
                    break;
                case EVENT_REMOVE_ITEM:
                    children.removeElement(pm);
                    break;
            }
            // The same event and member then go upward, so the parent sees them after this node
            // has updated.
            parent.handleEvent(event, pm);
        }

    }

    protected ConnectionConfig config;

    public ConnectionConfig getConfig() {
        return config;
    }

    public Calendar getCalendar() {
        return config.calendar;
    }

    protected Connection(ConnectionConfig cfg, EventListener p) {
        // The short constructor stamps the id of the creating thread.
        this(nextId(), getCurrentThreadId(), cfg, p);
    }

    protected Connection(int id, int threadid, ConnectionConfig cfg, EventListener p) {
        this.id = id;
        this.threadId = threadid;
        config = cfg;
        parent = p;
    }

    public String toString() {
        return describe();
    }

    public String describe() {
        String host = getHost();
        // Example: host "h", no port in the config and path "db" give "//h:8029/db". An empty host
        // gives just the path.
        if (host == null || host.length() == 0) {
            return getPath();
        } else {
            return "//" + host + ":" + getPort() + "/" + getPath();
        }
    }

    public String getScheme() {
        return config.scheme;
    }

    public String getPath() {
        return config.path;
    }

    public String getHost() {
        return config.host == null ? "" : config.host;
    }

    public String getExtra() {
        return "";
    }

    public String getPort() {
        String port = null;
        if (config.host != null) {
            // 8029 applies only when a host is configured; with no host the port is null.
            port = config.port == null ? "8029" : config.port;
        }
        return port;
    }


    public abstract boolean isClosed() throws SQLException;

    public abstract void close() throws SQLException;

    private long createdTime;

    public void setCreatedTime(long now) {

        createdTime = now;
        // Creation counts as activity, so idle time starts at zero.
        lastActivity = now;
    }

    public Date getCreatedTime() {
        return new Date(createdTime);
    }

    private int timeout = -1;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int ms) {
        timeout = ms;
    }

    private long lastActivity;

    public void touch() {
        lastActivity = TimeUtil.currentTime(2);
    }

    protected long getLastActivity() {
        return lastActivity;
    }

    private String label;

    public String getLabel() {
        return label == null ? "" : label;
    }

    public void setLabel(String lab) {
        label = lab;
    }

    public Vector getChildren() {
        Vector dest = new Vector();
        // Returns a snapshot, so callers can iterate it without holding the children lock.
        copyChildren(dest);
        return dest;
    }

    public void copyChildren(Vector dest) {
        synchronized (children) {
            for (int i = 0; i < children.size(); ++i) {
                dest.addElement(children.elementAt(i));
            }
        }
    }

    public Vector getDescendants() {
        Vector dest = new Vector();
        collectDescendants(dest);
        return dest;
    }

    public abstract void collectDescendants(Vector dest);

    public String getStatus() throws SQLException {
        String response = "unknown";
        if (isClosed()) {
            response = "closed";
        } else {
            // Without idle tracking an open connection always reports running.
            if (config.idleTracking) {
                long ms = TimeUtil.currentTime(2);
                // Elapsed time is divided by 1000. Example: 150 is over 120, so "idle 2 minutes";
                // values from 3 to 119 are shown as seconds, and 2 or less as running.
                long d = (ms - lastActivity) / 1000;
                if (d <= 2) {
                    response = "running";
                } else if (d < 120) {
                    response = "idle " + d + " seconds";
                } else {
                    response = "idle " + (d / 60) + " minutes";
                }
            } else {
                response = "running";
            }
        }
        return response;
    }

    private boolean flag;

    protected boolean isFlag() {
        return flag;
    }

    protected void setFlag(boolean connection) {
        flag = connection;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Connection) {
            // Equality compares ids only, and a Number with the same int value also counts as
            // equal.
            return id == ((Connection) o).id;
        } else if (o instanceof Number) {
            return id == ((Number) o).intValue();
        } else {
            return false;
        }
    }

    public void register() throws SQLException {
        if (parent != null) {

            // Registration fires EVENT_ADD_CHILD through this node's own handleEvent, which stamps
            // the creation time and then notifies the parent.
            handleEvent(Connection.EVENT_ADD_CHILD, this);
        }
    }
}
