/*
 * Service entry that tracks its connections and a lifecycle state, and forwards events to an
 * owning listener. dispatch keeps the connection list in step with connection events: type 200
 * adds, 201 removes, 101 clears and 100 stamps the last-use time, and each event is then passed
 * up. start and stop act only on servers that are not permanent. Permanence comes from the
 * config's auto-start flag; a permanent server is forced to running at construction and has its
 * profile auto-start flag cleared. stop and closeIdleSessions close connections under the list
 * lock, chain every SQLException onto the first, and throw it at the end.
 */
package com.dorlafen.msg;

import com.dorlafen.global.Clock;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class Server extends ServiceProfile implements MessageListener, Event{
    private int id;
    protected MessageListener owner;
    private Exception error;
    private Vector sessions = new Vector();
    protected MessageContext config;
    private long lastUsed;
    private int timeout = -1;
    /**
     * Holds one of the STATE_ constants below; starts as STATE_NONE.
     */
    protected int state = 0;
    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_SLEEPING = 2;
    public static final int STATE_STOPPED = 3;

    @Override
    public int getId2() {
        return this.id;
    }

    /**
     * Writes the id both to the map entry "id" and to the field, so getId2 and the stored
     * configuration agree.
     */
    public void setId(int id) {
        this.put("id", id);
        this.id = id;
    }

    public MessageListener getOwner() {
        return this.owner;
    }

    @Override
    public Server getServer() {
        return this;
    }

    public Exception getError() {
        return this.error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public MessageContext getConfig() {
        return this.config;
    }

    /**
     * config is assigned before isPermanent reads it. When the config marks the server permanent,
     * the state passed in is overridden with running.
     */
    public Server(int id, int timeout, int state, MessageContext config, MessageListener owner, String name, boolean autoStart, boolean logMessage, String logName) {
        super(name, autoStart, logMessage, logName);
        this.id = id;
        this.setTimeout(timeout);
        this.state = state;
        this.config = config;
        this.owner = owner;
        if(this.isPermanent()) {
            this.state = 1;
            if(autoStart) {
                this.setAutoStart(false);
            }
        }

    }

    /**
     * Nothing is recorded without an owner. For types 200 and 201 the event must be a MessageConnection.
     * A locked connection is added only if absent and is never removed by 201.
     */
    @Override
    public void dispatch(int type, Event event) throws SQLException {
        if(this.owner != null) {
            switch(type) {
            case 100:
                this.setLastUsed(Clock.now());
                break;
            case 101:
                this.sessions.removeAllElements();
                break;
            case 200:
                if(!((MessageConnection)event).isLocked() || this.sessions.indexOf(event) < 0) {
                    this.sessions.addElement(event);
                }
                break;
            case 201:
                if(!((MessageConnection)event).isLocked()) {
                    this.sessions.removeElement(event);
                }
            }

            this.owner.dispatch(type, event);
        }

    }

    @Override
    public String getUrl() {
        return this.config.url;
    }

    public boolean validateName(String name) {
        return false;
    }

    public boolean validateHost(String host) {
        return false;
    }

    public String getServerName() {
        return this.config.name;
    }

    protected int getMode() {
        return this.config.mode;
    }

    @Override
    public String toString() {
        return this.getServerName();
    }

    public boolean isPermanent() {
        return this.config.autoStart;
    }

    public boolean isActive() throws SQLException {
        // Running and sleeping both count as active; none and stopped do not.
        return this.state == 1 || this.state == 2;
    }

    /**
     * Permanent servers ignore start. Otherwise the state becomes running and type 100 goes
     * straight to the owner, bypassing this class's dispatch, so lastUsed is not updated here.
     */
    public void start() throws SQLException {
        if(!this.isPermanent()) {
            this.state = 1;
            if(this.owner != null) {
                this.owner.dispatch(100, this);
            }
        }

    }

    /**
     * Acts only in mode 1. It walks the list backwards and closes each connection that has been
     * idle longer than its own settings' idleTimeout. A failed close does not stop the others, and
     * the chained exception is thrown only after the lock is released.
     */
    protected void closeIdleSessions() throws SQLException {
        if(this.config.mode == 1) {
            SQLException failure = null;
            synchronized(this.sessions) {
                for(int index = this.sessions.size() - 1; index >= 0; --index) {
                    MessageConnection connection = (MessageConnection)this.sessions.elementAt(index);

                    try {
                        if(Clock.nowMillis(2) - connection.getLastActive() > connection.settings.idleTimeout) {
                            connection.close();
                        }
                    } catch (SQLException e) {
                        if(failure == null) {
                            failure = e;
                        } else {
                            failure.setNextException(e);
                        }
                    }
                }
            }

            if(failure != null) {
                throw failure;
            }
        }

    }

    /**
     * The state is set to stopped before anything is closed. Every connection gets a close
     * attempt, and the finally block empties the list even when a close fails. On failure the
     * exception is thrown and the owner is not notified; otherwise type 101 goes through dispatch,
     * which clears the list again and forwards the event.
     */
    public void stop() throws SQLException {
        if(!this.isPermanent()) {
            this.state = 3;
            SQLException failure = null;
            synchronized(this.sessions) {
                try {
                    for(int index = this.sessions.size() - 1; index >= 0; --index) {
                        MessageConnection connection = (MessageConnection)this.sessions.elementAt(index);

                        try {
                            connection.close();
                        } catch (SQLException e) {
                            if(failure == null) {
                                failure = e;
                            } else {
                                failure.setNextException(e);
                            }
                        }
                    }
                } finally {
                    this.sessions.removeAllElements();
                }
            }

            if(failure != null) {
                throw failure;
            }

            if(this.owner != null) {
                this.dispatch(101, this);
            }
        }

    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public Date getLastUsedDate() {
        return new Date(this.lastUsed);
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Any inactive state, STATE_NONE included, reads STOPPED.
     */
    public String getStateName() throws SQLException {
        String stateName = "UNKNOWN";
        if(!this.isActive()) {
            stateName = "STOPPED";
        } else {
            switch(this.state) {
            case 1:
                stateName = "RUNNING";
                break;
            case 2:
                stateName = "SLEEPING";
            }
        }

        return stateName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Vector getSessions() {
        Vector result = new Vector();
        this.copySessionsTo(result);
        return result;
    }

    public void copySessionsTo(Vector target) {
        synchronized(this.sessions) {
            for(int index = 0; index < this.sessions.size(); ++index) {
                target.addElement(this.sessions.elementAt(index));
            }

        }
    }

    /**
     * Locks both the server and the list. The array length is taken from the list size under that
     * lock, so it matches the entries that are read.
     */
    public synchronized int[] getSessionIds() {
        synchronized(this.sessions) {
            int[] ids = new int[this.sessions.size()];

            for(int index = 0; index < ids.length; ++index) {
                ids[index] = ((MessageConnection)this.sessions.get(index)).getId2();
            }

            return ids;
        }
    }

    /**
     * Unlike MessageConnection.findSession, this lookup does not prune anything. Returns null when
     * no id matches.
     */
    public MessageConnection findChild(int childId) {
        synchronized(this.sessions) {
            for(int index = this.sessions.size() - 1; index >= 0; --index) {
                MessageConnection connection = (MessageConnection)this.sessions.elementAt(index);
                if(connection.getId2() == childId) {
                    return connection;
                }
            }

            return null;
        }
    }

    public Vector getAllSessionList() {
        Vector result = new Vector();
        this.collectAllInto(result);
        return result;
    }

    /**
     * Each connection appends its own sessions through collectInto, so the result combines all
     * connections in list order.
     */
    public void collectAllInto(Vector target) {
        synchronized(this.sessions) {
            for(int index = 0; index < this.sessions.size(); ++index) {
                ((MessageConnection)this.sessions.elementAt(index)).collectInto(target);
            }

        }
    }
}
