/*
 * Base for a connection that records its own id, its thread and its activity times, and keeps a
 * list of sessions built from the events it receives. dispatch updates that list or the start time
 * for a few type codes and then forwards every event to the owner; with no owner the event is
 * dropped. Ids come from one process-wide counter, and equals and hashCode use only that id.
 * Subclasses supply closing, the closed test and collectInto, which the status text and full
 * session listing depend on.
 */
package com.dorlafen.msg;

import com.dorlafen.global.Clock;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public abstract class MessageConnection implements MessageListener, Event {
    private static final transient Object lock = new Object();
    /**
     * Seeded from the clock masked to its low 31 bits, so the first id is never negative.
     */
    private static transient int idCounter = (int)Clock.now() & 2147483647;
    private int id;
    protected MessageListener owner;
    protected Vector sessions = new Vector();
    protected MessageContext settings;
    private long startTime;
    private int threadId = -1;
    private long lastActive;
    private String label;
    private boolean locked;

    /**
     * Wraps after Integer.MAX_VALUE: the counter is set to 0 and then incremented, so the next id
     * is 1 and ids stay positive. The lock keeps two callers from receiving the same value.
     */
    private static int nextId() {
        synchronized(lock) {
            if(idCounter == 2147483647) {
                idCounter = 0;
            }

            ++idCounter;
            return idCounter;
        }
    }

    /**
     * Thread ids are longs; the cast keeps only their low 32 bits.
     */
    public static int currentThreadId() {
        return (int)Thread.currentThread().getId();
    }

    @Override
    public int getId2() {
        return this.id;
    }

    @Override
    public Server getServer() {
        // Null when the owner is a listener other than a Server.
        return this.owner instanceof Server ? (Server)this.owner : null;
    }

    public void setServer(Server server) {
        this.owner = server;
    }

    /**
     * Scans from the end so that a closed session can be removed in place without skipping the
     * next element. A lookup therefore also prunes the closed sessions it passes before it finds a
     * match. Returns null when no open session has the id.
     */
    public Session findSession(int sessionId) {
        synchronized(this.sessions) {
            for(int index = this.sessions.size() - 1; index >= 0; --index) {
                Session session = (Session)this.sessions.elementAt(index);
                if(session.isClosed()) {
                    this.sessions.removeElementAt(index);
                } else if(session.getId2() == sessionId) {
                    return session;
                }
            }

            return null;
        }
    }

    @Override
    public void dispatch(int type, Event event) throws SQLException {
        if(this.owner != null) {
            switch(type) {
            case 200:
                this.setStartTime(Clock.now());
                break;
            case 201:
                this.sessions.removeAllElements();
                break;
            case 300:
                this.sessions.addElement(event);
                break;
            case 301:
                this.sessions.removeElement(event);
            }

            this.owner.dispatch(type, event);
        }

    }

    public MessageContext getSettings() {
        return this.settings;
    }

    public Calendar getCalendar() {
        return this.settings.calendar;
    }

    /**
     * Takes a fresh id and the id of the calling thread, so the thread that builds the connection
     * becomes its recorded thread.
     */
    protected MessageConnection(MessageContext settings, MessageListener owner) {
        this(nextId(), currentThreadId(), settings, owner);
    }

    protected MessageConnection(int id, int threadId, MessageContext settings, MessageListener owner) {
        this.id = id;
        this.setThreadId(threadId);
        this.settings = settings;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return this.describe();
    }

    public String describe() {
        String hostLabel = this.getHostLabel();
        // With a host label the result is //label:port/address, for example //db1:8029/orders when
        // no port is set. Without a label it is the bare address.
        return hostLabel != null && hostLabel.length() != 0?"//" + hostLabel + ":" + this.getPort() + "/" + this.getAddress():this.getAddress();
    }

    public String getHostName() {
        return this.settings.hostName;
    }

    public String getAddress() {
        return this.settings.address;
    }

    public String getHostLabel() {
        return this.settings.hostLabel == null?"":this.settings.hostLabel;
    }

    public String getExtra() {
        return "";
    }

    /**
     * Null when no host label is set. With a label but no port it falls back to "8029".
     */
    public String getPort() {
        String port = null;
        if(this.settings.hostLabel != null) {
            port = this.settings.port == null?"8029":this.settings.port;
        }

        return port;
    }

    public abstract boolean isClosed() throws SQLException;

    public abstract void close() throws SQLException;

    /**
     * Also resets the last-activity time, so a fresh start counts as activity.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        this.lastActive = startTime;
    }

    public Date getStartDate() {
        return new Date(this.startTime);
    }

    public int getThreadId() {
        return this.threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void markActive() {
        this.lastActive = Clock.nowMillis(2);
    }

    protected long getLastActive() {
        return this.lastActive;
    }

    public String getLabel() {
        return this.label == null?"":this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Vector getSessionList() {
        Vector result = new Vector();
        this.copyInto(result);
        return result;
    }

    /**
     * Holds the list's lock for the whole copy, so concurrent dispatch calls cannot change the
     * list partway through.
     */
    public void copyInto(Vector target) {
        synchronized(this.sessions) {
            for(int index = 0; index < this.sessions.size(); ++index) {
                target.addElement(this.sessions.elementAt(index));
            }

        }
    }

    public Vector getAllSessions() {
        Vector result = new Vector();
        this.collectInto(result);
        return result;
    }

    public abstract void collectInto(Vector target);

    /**
     * Idle time is reported only when the settings are sticky; otherwise an open connection always
     * reads running. Example: 45 s since the last activity gives "idle 45 seconds", 300 s gives
     * "idle 5 minutes", and 2 s or less counts as running.
     */
    public String getStatus() throws SQLException {
        String status = "unknown";
        if(this.isClosed()) {
            status = "closed";
        } else if(this.settings.sticky) {
            long idleSeconds = (Clock.nowMillis(2) - this.lastActive) / 1000L;
            if(idleSeconds <= 2L) {
                status = "running";
            } else if(idleSeconds < 120L) {
                status = "idle " + idleSeconds + " seconds";
            } else {
                status = "idle " + idleSeconds / 60L + " minutes";
            }
        } else {
            status = "running";
        }

        return status;
    }

    protected boolean isLocked() {
        return this.locked;
    }

    protected void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public final boolean equals(Object other) {
        if(other instanceof MessageConnection) {
            return this.id == ((MessageConnection)other).id;
        } else {
            return other instanceof Number?this.id == ((Number)other).intValue():false;
        }
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    /**
     * Sends type 200 with itself through dispatch, which records the start time and then notifies
     * the owner. It does nothing when there is no owner.
     */
    public void register() throws SQLException {
        if(this.owner != null) {
            this.dispatch(200, this);
        }

    }
}
