/*
 * A pool node that keeps a list of Connection children and tracks a run state. It is also a named
 * Profile entry, so its id, name and logging flags live in the JSON map. Child connections report
 * events through handleEvent, which updates the list and forwards the event to this pool's own
 * parent. Policy, immediate mode and idle timeouts come from ConnectionConfig. The bulk closes in
 * closeIdle and shutdown chain every SQLException and throw after the loop, so one failing
 * connection does not keep the others from closing.
 */
package com.dorlafen.msg;

import com.dorlafen.global.TimeUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class ConnectionPool extends NamedLogEntry implements EventListener, PoolMember {

    private int id;

    @Override
    public int getId2() {
        return id;
    }

    public void setId(int id) {
        // The id is stored both in the profile map under "id" and in the field; getId2 reads the
        // field.
        put("id", id);
        this.id = id;
    }

    protected EventListener parent;

    public EventListener getParent() {
        return parent;
    }

    @Override
    public ConnectionPool getPool() {
        return this;
    }

    private long lastUsed;


    private Throwable error;

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * Holds Connection objects; it doubles as the lock for every read and bulk change.
     */
    private Vector children = new Vector();

    protected ConnectionConfig config;

    public ConnectionConfig getConfig() {
        return config;
    }

    public ConnectionPool(int id, int timeout, int state, ConnectionConfig cfg, EventListener p, String name, boolean auto, boolean log, String logname) {
        super(name, auto, log, logname);
        this.id = id;
        setTimeout(timeout);
        this.state = state;
        config = cfg;
        parent = p;

        // an immediate pool counts as running at once and is never auto-started
        if (isImmediate()) {
            this.state = STATE_RUNNING;

            if (auto) {
                setAutoStart(false);
            }
        }
    }

    public void handleEvent(int event, PoolMember pm) throws SQLException {
        // As in Connection, nothing happens when there is no parent.
        if (parent != null) {
            switch (event) {
                case EVENT_RESET_TIME:
                    setLastUsed(TimeUtil.currentTimeMillis());
                    break;
                case EVENT_CLEAR_CHILDREN:
                    children.removeAllElements();
                    break;
                case EVENT_ADD_CHILD:
                    // A connection is added only if it is not already listed.
                    if (children.indexOf(pm) < 0) {
                        children.addElement(pm);
                    }
                    break;
                case EVENT_REMOVE_CHILD:
                    // A connection whose flag is set stays listed even when it asks to be removed.
                    // The cast requires pm to be a Connection.
                    if (!((Connection) pm).isFlag()) {
                        children.removeElement(pm);
                    }
                    break;
            }
            // Every event, handled here or not, is forwarded upward once the list has been
            // updated.
            parent.handleEvent(event, pm);
        }
    }

    @Override
    public String getUrl() {
        return config.url;
    }

    public boolean acceptsValue(String val) {

        return false;

    }

    public boolean acceptsName(String name) {
        return false;
    }

    public String getDescription() {
        return config.description;
    }

    protected int getPolicy() {
        return config.policy;
    }

    public String toString() {
        return getDescription();
    }

    public boolean isImmediate() {
        return config.immediate;
    }

    private int timeout = -1;
    public static final int STATE_UNKNOWN = 0;

    public static final int STATE_RUNNING = 1;
    public static final int STATE_SLEEPING = 2;
    public static final int STATE_STOPPED = 3;
    protected int state = STATE_UNKNOWN;

    public boolean isRunning() throws SQLException {
        // A sleeping pool also counts as running.
        return state == STATE_RUNNING || state == STATE_SLEEPING;
    }

    public void start() throws SQLException {
        // An immediate pool is left as it is, since the constructor already set it to running.
        if (!isImmediate()) {
            state = STATE_RUNNING;

            if (parent != null) {
                // The reset-time event goes straight to the parent and bypasses this pool's own
                // handleEvent.
                parent.handleEvent(EVENT_RESET_TIME, this);
            }
        }
    }

    // closes connections idle longer than their configured timeout
    protected void closeIdle() throws SQLException {
        // Only a policy value of 1 closes idle connections; any other value makes this a no-op.
        if (config.policy == 1) {
            SQLException se = null;
            synchronized (children) {
                for (int i = children.size() - 1; i >= 0; --i) {
                    Connection session = ((Connection) children.elementAt(i));
                    try {

                        // A connection is closed when its age, measured on the
                        // TimeUtil.currentTime(2) clock, exceeds its own config's idleTimeout.
                        // Example: idleTimeout 60000 and last activity 60001 units ago close it.
                        if (TimeUtil.currentTime(2) - session.getLastActivity() > session.config.idleTimeout) {
                            session.close();
                        }
                    } catch (SQLException e) {
                        // The first failure becomes the head, and later ones are chained to it
                        // with setNextException.
                        if (se == null) {
                            se = e;
                        } else {
                            se.setNextException(e);
                        }
                    }
                }
            }
            if (se != null) {
                throw se;
            }
        }
    }

    public void shutdown() throws SQLException {


        // Immediate pools are not stopped by this call.
        if (!isImmediate()) {
            state = STATE_STOPPED;

            SQLException se = null;

            synchronized (children) {
                try {
                    for (int i = children.size() - 1; i >= 0; --i) {
                        Connection session = ((Connection) children.elementAt(i));
                        try {
                            session.close();
                        } catch (SQLException e) {
                            if (se == null) {
                                se = e;
                            } else {
                                se.setNextException(e);
                            }
                        }
                    }
                } finally {
                    // The list is emptied even if a close throws something other than
                    // SQLException.
                    children.removeAllElements();
                }
            }
            // A failed close throws before EVENT_CLEAR_CHILDREN is sent, so the parent hears of
            // the clear only after a shutdown without errors.
            if (se != null) {
                throw se;
            }

            if (parent != null) {
                handleEvent(EVENT_CLEAR_CHILDREN, this);
            }
        }
    }

    public void setLastUsed(long time) {
        lastUsed = time;
    }

    public Date getLastUsed() {
        return new Date(lastUsed);
    }

    public int getTimeoutValue() {
        return timeout;
    }

    public void setTimeout(int ms) {
        timeout = ms;
    }

    public int getState() {
        return state;
    }

    public String getStateName() throws SQLException {
        String val = "UNKNOWN";
        // Any state other than running or sleeping reads as STOPPED, so the UNKNOWN default is
        // never returned.
        if (!isRunning()) {
            val = "STOPPED";
        } else {
            switch (state) {
                case STATE_RUNNING:
                    val = "RUNNING";
                    break;
                case STATE_SLEEPING:
                    val = "SLEEPING";
                    break;


            }
        }
        return val;
    }

    public void setState(int newState) {
        state = newState;
    }

    public Vector getChildren() {
        Vector dest = new Vector();
        collectChildren(dest);


        return dest;
    }

    public void collectChildren(Vector dest) {
        synchronized (children) {
            for (int i = 0; i < children.size(); ++i) {
                dest.addElement(children.elementAt(i));
            }
        }
    }


    /**
     * 返回所有子连接的id
     */
    public synchronized int[] getChildIds() {
        // The array is sized and filled under the children lock, so the count matches the ids
        // copied.
        synchronized (children) {
            int[] data = new int[children.size()];
            for (int i = 0; i < data.length; ++i) {
                data[i] = ((Connection) children.get(i)).getId2();
            }
            return data;
        }
    }


    public Connection getChildById(int handle) {
        synchronized (children) {
            // Unlike Connection.findById, this lookup leaves closed entries in the list.
            for (int i = children.size() - 1; i >= 0; --i) {
                Connection dbc = (Connection) children.elementAt(i);
                if (dbc.getId2() == handle) {
                    return dbc;
                }
            }
            return null;
        }
    }

    public Vector getDescendants() {
        Vector dest = new Vector();
        collectDescendants(dest);
        return dest;
    }

    public void collectDescendants(Vector dest) {
        synchronized (children) {
            for (int i = 0; i < children.size(); ++i) {
                ((Connection) children.elementAt(i)).collectDescendants(dest);
            }
        }
    }


}
