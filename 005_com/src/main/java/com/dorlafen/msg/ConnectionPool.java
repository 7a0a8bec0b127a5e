/*
 * Defines a pool that is also a named, JSON-backed service config; it keeps a list of channels and
 * relays their events to its own parent. Channels report EVENT_ADD and EVENT_REMOVE through
 * handleEvent, which updates the items Vector before forwarding. start and stop change the state,
 * and stop closes all channels and then signals EVENT_CLEAR upward. The items list is guarded by
 * locking on the Vector, and readers get copies. A local pool, one whose config has noHost set, is
 * marked running when built, and start and stop leave it unchanged.
 */
package com.dorlafen.msg;

import com.dorlafen.global.DateUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

public class ConnectionPool extends NamedMessage implements EventTarget, Endpoint {
    private int id;

    public int getId() {
        return id;
    }

    /**
     * Stores the id in the JSON map as well as in the field, so the serialized config agrees with
     * getId; the constructor sets only the field.
     */
    public void setId(int id) {
        putQuietly("id", Integer.valueOf(id));
        this.id = id;
    }

    protected EventTarget parent;

    public EventTarget getParent() {
        return this.parent;
    }

    public ConnectionPool getPool() {
        return this;
    }

    private Vector items = new Vector();
    private Throwable error;

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    protected int state = STATE_STOPPED;
    protected ConnectionProperties config;
    private long time;
    private int weight = -1;
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_SLEEPING = 2;
    public static final int STATE_CLOSING = 3;


    public ConnectionProperties getConfig() {
        return this.config;
    }

    /**
     * The connection id becomes the weight. A local pool is marked STATE_RUNNING at once and its
     * autoStart flag is cleared, because start and stop do nothing for local pools.
     */
    public ConnectionPool(int id, int connectId, int state,
                          ConnectionProperties config, EventTarget cp, String name,
                          boolean autoStart, boolean logMessage, String logName) {
        super(name, autoStart, logMessage, logName);
        this.id = id;
        this.setWeight(connectId);
        this.state = state;
        this.config = config;
        this.parent = cp;
        if (this.isLocal()) {
            this.state = STATE_RUNNING;
            if (autoStart)
                this.setAutoStart(false);
        }
    }

    /**
     * Ignored entirely when there is no parent. EVENT_ADD and EVENT_REMOVE cast the item to
     * AbstractChannel, so other endpoints fail with ClassCastException for those codes. indexOf
     * uses AbstractChannel.equals, so a different channel object with the same id counts as
     * already listed. Every event is then forwarded to the parent.
     */
    public void handleEvent(int event, Endpoint item) throws SQLException {
        if (this.parent != null) {
            switch (event) {
                case EVENT_START:
                    setTime(DateUtils.currentMillis());
                    break;
                case EVENT_CLEAR:
                    this.items.removeAllElements();
                    break;
                case EVENT_ADD:
                    AbstractChannel ch = (AbstractChannel) item;
                    // A channel is added only if it is not already listed.
                    if (this.items.indexOf(item) < 0)
                        this.items.addElement(item);
                    break;
                case EVENT_REMOVE:
                    ch = (AbstractChannel) item;
                    // A channel that reports itself busy stays listed even though the removal
                    // event is still forwarded.
                    if (!ch.isBusy())
                        this.items.removeElement(item);
                    break;
            }
            this.parent.handleEvent(event, item);
        }
    }

    public String getUrl() {
        return this.config.rawUrl;
    }

    public boolean acceptsUser(String username) {
        return false;
    }

    public boolean acceptsHost(String host) {
        return false;
    }

    public String getFullUrl() {
        return this.config.fullUrl;
    }

    protected int getServerType() {
        return this.config.serverType;
    }

    public String toString() {
        return getFullUrl();
    }

    /**
     * True only when the properties had no host and the caller allowed a missing host.
     */
    public boolean isLocal() {
        return this.config.noHost;
    }

    /**
     * STATE_STOPPED and STATE_CLOSING both count as inactive.
     */
    public boolean isActive() throws SQLException {
        return this.state == STATE_RUNNING
                || this.state == STATE_SLEEPING;
    }

    /**
     * Sending EVENT_START through handleEvent stamps the start time and forwards the event to the
     * parent.
     */
    public void start() throws SQLException {
        if (!this.isLocal()) {
            this.state = STATE_RUNNING;
            if (this.parent != null)
                this.handleEvent(EVENT_START, this);
        }
    }

    /**
     * Acts only for serverType 1. A channel whose idle time exceeds its maxIdleTime, which is in
     * milliseconds, is closed: with the 30-minute default of 1,800,000 ms, a channel last used 31
     * minutes ago is closed. Closed channels are not removed from the list here. Each failure is
     * chained onto the first with setNextException, so one failing close does not stop the rest,
     * and the chain is thrown after the loop.
     */
    protected void closeIdle() throws SQLException {
        if (this.config.serverType == 1) {
            SQLException exception = null;
            synchronized (this.items) {
                for (int i = this.items.size() - 1; i >= 0; i--) {
                    AbstractChannel ch = (AbstractChannel) this.items.elementAt(i);
                    try {
                        long delta = DateUtils.uniqueMillis(2)
                                - ch.getLastUsed();
                        if (delta > ch.config.maxIdleTime)
                            ch.close();
                    } catch (SQLException ex) {
                        if (exception == null)
                            exception = ex;
                        else
                            exception.setNextException(ex);
                    }
                }
            }
            if (exception != null)
                throw exception;
        }
    }

    /**
     * Closing goes from the end of the list, and failures are chained as in closeIdle. If any
     * close failed, the chained exception is thrown before EVENT_CLEAR is sent, so the parent is
     * not told.
     */
    public void stop() throws SQLException {
        if (!this.isLocal()) {
            this.state = STATE_CLOSING;
            SQLException exception = null;
            synchronized (this.items) {
                try {
                    for (int i = this.items.size() - 1; i >= 0; i--) {
                        AbstractChannel ch = (AbstractChannel) this.items.elementAt(i);
                        try {
                            ch.close();
                        } catch (SQLException ex) {
                            if (exception == null)
                                exception = ex;
                            else
                                exception.setNextException(ex);
                        }
                    }
                } finally {
                    // Empties the list even when an unchecked exception escapes a close.
                    this.items.removeAllElements();
                }
            }
            if (exception != null)
                throw exception;
            // EVENT_CLEAR goes through handleEvent, which clears the now-empty list again and
            // forwards the event.
            if (this.parent != null)
                this.handleEvent(EVENT_CLEAR, this);
        }
    }

    public void setTime(long ticks) {
        this.time = ticks;
    }

    public Date getTime() {
        return new Date(this.time);
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getState() {
        return state;
    }

    /**
     * Any inactive state, closing as well as stopped, is reported as "STOPPED".
     */
    public String getStateName() throws SQLException {
        String s = "UNKNOWN";
        if (!this.isActive())
            s = "STOPPED";
        else {
            switch (this.state) {
                case STATE_RUNNING:
                    s = "RUNNING";
                    break;
                case STATE_SLEEPING:
                    s = "SLEEPING";
                    break;
            }
        }
        return s;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Vector getItems() {
        Vector list = new Vector();
        copyItems(list);
        return list;
    }

    public void copyItems(Vector list) {
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); i++)
                list.addElement(this.items.elementAt(i));
        }
    }

    /**
     * The array is sized and filled under the list lock, so its length matches the list at that
     * moment.
     */
    public synchronized int[] getItemIds() {
        int id[];
        synchronized (this.items) {
            id = new int[this.items.size()];
            for (int i = 0; i < id.length; i++) {
                id[i] = ((AbstractChannel) this.items.get(i)).getId();
            }
        }
        return id;
    }

    /**
     * Returns the match nearest the end of the list, or null when no channel has the id.
     */
    public AbstractChannel findItem(int connectId) {
        synchronized (this.items) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                AbstractChannel ch = (AbstractChannel) this.items.elementAt(i);
                if (ch.getId() == connectId)
                    return ch;
            }
            return null;
        }
    }

    public Vector getAllItems() {
        Vector list = new Vector();
        collectAllItems(list);
        return list;
    }

    /**
     * Each channel adds its own entries to the shared list while the pool's list is locked.
     */
    public void collectAllItems(Vector list) {
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); i++)
                ((AbstractChannel) this.items.elementAt(i)).collectItems(list);
        }
    }


}
