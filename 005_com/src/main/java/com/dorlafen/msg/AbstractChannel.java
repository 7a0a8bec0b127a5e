/*
 * Defines the base for a channel that lists pending messages and passes events up to a parent
 * event target, which is normally a ConnectionPool. handleEvent updates the channel's own time or
 * item list for the event and then forwards the event to the parent; with no parent, events are
 * dropped. Ids come from a lock-guarded counter seeded from the clock, and equality compares ids
 * only. Connection details and status text are read from the shared ConnectionProperties, while
 * subclasses supply close, isClosed and collectItems.
 */
package com.dorlafen.msg;

import com.dorlafen.global.DateUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public abstract class AbstractChannel implements EventTarget, Endpoint {
    /**
     * Masking with 0x7FFFFFFF clears the sign bit, so the seed taken from the clock starts between
     * 0 and Integer.MAX_VALUE.
     */
    private static transient int idCounter = (int) DateUtils.currentMillis() & 0x7FFFFFFF;
    private static final transient Object idLock = new Object();

    /**
     * Increments under idLock so that concurrent constructors get distinct ids; on reaching
     * Integer.MAX_VALUE the counter restarts at 0, so the ids returned run from 1 to
     * Integer.MAX_VALUE.
     */
    private static int nextId() {
        synchronized (idLock) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            return ++idCounter;
        }
    }

    /**
     * Turns the current thread's hash code into a number by flipping its sign when negative; two
     * threads can yield the same number.
     */
    public static int currentThreadId() {
        int id = Thread.currentThread().hashCode();
        if (id < 0)
            id = -id;
        return id;
    }

    private int id;

    public int getId() {
        return id;
    }

    protected EventTarget parent;
    /**
     * Holds PendingMessage entries; every reader and writer that must see a stable list
     * synchronizes on this Vector itself.
     */
    protected Vector items = new Vector();
    protected ConnectionProperties config;
    private long time;
    /**
     * Stays -1 only until a constructor stores the connection id here.
     */
    private int weight = -1;
    private long lastUsed;
    private String label;
    private boolean busy;

    /**
     * Returns null when the parent is any other kind of event target.
     */
    public ConnectionPool getPool() {
        return parent instanceof ConnectionPool ? (ConnectionPool) parent
                : null;
    }

    public void setPool(ConnectionPool cp) {
        this.parent = cp;
    }

    /**
     * Scans from the end so that removing an expired entry never shifts an entry not yet visited.
     * Expired entries are pruned as they are met, but a match ends the scan, so entries below it
     * are left as they are; null means no live entry has the id.
     */
    public PendingMessage findPending(int callId) {
        synchronized (this.items) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                PendingMessage pm = (PendingMessage) this.items.elementAt(i);
                if (pm.isExpired())
                    this.items.removeElementAt(i);
                else if (pm.getId() == callId)
                    return pm;
            }
            return null;
        }
    }

    /**
     * With a null parent nothing happens, not even the local list change. EVENT_ADD stamps both
     * time and lastUsed, EVENT_REMOVE empties the pending list, and the child events add or drop
     * one message; every event, including codes not handled here, then goes to the parent.
     */
    public void handleEvent(int event, Endpoint item) throws SQLException {
        if (this.parent != null) {
            switch (event) {
                case EVENT_ADD:
                    setTime(DateUtils.currentMillis());
                    break;
                case EVENT_REMOVE:
                    this.items.removeAllElements();
                    break;
                case EVENT_ADD_CHILD: // add pending message
                    this.items.addElement(item);
                    break;
                case EVENT_REMOVE_CHILD: // remove pending message
                    this.items.removeElement(item);
                    break;
            }
            this.parent.handleEvent(event, item);
        }
    }

    public ConnectionProperties getConfig() {
        return config;
    }

    public Calendar getCalendar() {
        // Null unless a "timezone" property was given when the properties were built.
        return config.timeZone;
    }

    /**
     * Takes the next counter value as id and the current thread's number as weight.
     */
    protected AbstractChannel(ConnectionProperties config, EventTarget cp) {
        this(nextId(), currentThreadId(), config, cp);
    }

    protected AbstractChannel(int id, int connectionId,
                              ConnectionProperties config, EventTarget cp) {
        this.id = id;
        setWeight(connectionId);
        this.config = config;
        this.parent = cp;
    }

    public String toString() {
        return buildUrl();
    }

    /**
     * getHost maps a missing host to "", so a channel without a host is named by its database
     * alone. With host "srv", no port set and database "sales", getPort supplies "8029" and the
     * result is "//srv:8029/sales".
     */
    public String buildUrl() {
        String host = getHost();
        if (host == null || host.length() == 0)
            return getDatabase();
        return "//" + host + ":" + getPort() + "/" + getDatabase();
    }

    public String getBaseUrl() {
        return config.baseUrl;
    }

    public String getDatabase() {
        return config.database;
    }

    public String getHost() {
        return config.host == null ? "" : config.host;
    }

    public String getExtra() {
        return "";
    }

    /**
     * Null when no host is configured; otherwise the configured port, defaulting to "8029".
     */
    public String getPort() {
        if (config.host == null)
            return null;
        return config.port == null ? "8029" : config.port;
    }

    public abstract boolean isClosed() throws SQLException;

    public abstract void close() throws SQLException;

    /**
     * Resetting lastUsed too makes idle time count from the moment the channel was stamped.
     */
    public void setTime(long ticks) {
        time = ticks;
        lastUsed = ticks;
    }

    public Date getTime() {
        return new Date(time);
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Uses the same DateUtils.uniqueMillis(2) clock that getStatusText and the pool's closeIdle
     * subtract from.
     */
    public void touch() {
        this.lastUsed = DateUtils.uniqueMillis(2);
    }

    protected long getLastUsed() {
        return lastUsed;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns a copy taken under the list lock, so callers can iterate while other threads change
     * the pending list.
     */
    public Vector getItems() {
        Vector list = new Vector();
        copyItemsTo(list);
        return list;
    }

    public void copyItemsTo(Vector list) {
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); i++)
                list.addElement(this.items.elementAt(i));
        }
    }

    public Vector getAllItems() {
        Vector list = new Vector();
        collectItems(list);
        return list;
    }

    public abstract void collectItems(Vector list);

    /**
     * A closed channel is checked first, and a non-remote one always reports "running". For a
     * remote channel the seconds since lastUsed decide: 2 or less gives "running", 90 gives "idle
     * 90 seconds", and 300 gives "idle 5 minutes".
     */
    public String getStatusText() throws SQLException {
        String status = "unknown";
        if (isClosed())
            status = "closed";
        else if (!this.config.remote)
            status = "running";
        else {
            long delta = (DateUtils.uniqueMillis(2) - this.lastUsed) / 1000L;
            if (delta <= 2)
                status = "running";
            else if (delta < 120)
                status = "idle " + delta + " seconds";
            else
                status = "idle " + (delta / 60L) + " minutes";
        }
        return status;
    }

    protected boolean isBusy() {
        return this.busy;
    }

    protected void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Matches another channel or any Number by id, so a channel with id 7 equals
     * Integer.valueOf(7).
     */
    public final boolean equals(Object obj) {
        if (obj instanceof AbstractChannel)
            return this.id == ((AbstractChannel) obj).id;
        if (obj instanceof Number)
            return this.id == ((Number) obj).intValue();
        return false;
    }

    /**
     * Routes EVENT_ADD through handleEvent, which stamps the time and then lets the parent pool
     * list this channel.
     */
    public void notifyAdd() throws SQLException {
        if (this.parent != null)
            this.handleEvent(EVENT_ADD, this);
    }
}
