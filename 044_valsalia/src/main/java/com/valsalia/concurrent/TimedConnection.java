package com.valsalia.concurrent;

import com.valsalia.global.CacheReaper;
import com.valsalia.global.CacheOwner;

import java.sql.SQLException;

/**
 * used for those close connections/file connections.
 * Lock-plan and Connection-plan should not be mixed up
 * as they work in cooperation.
 */
abstract public class TimedConnection extends LockableObject implements CacheOwner {

    private transient static Object timerLock = new Object();
    private transient static CacheReaper timer = null;

    protected static final int SCHEDULE_MODE = 1;

    protected TimedConnection(String productName, String connStr, int mode, int timeToLive) throws SQLException {
        super(productName, connStr, mode, timeToLive);
    }

    /**
     * Registers the connection directly when timeToLive is negative,
     * otherwise schedules it on the shared timer.
     * 
     * @param timeToLive 0 means the default of 1200
     * @throws SQLException
     */
    protected void onReleased(int timeToLive) throws SQLException {
        if (timeToLive == 0) {
            timeToLive = 1200;
        }
        if (timeToLive < 0) { // long-lived
            register();
        } else { // temp conn
            synchronized (timerLock) {
                if (timer == null) {
                    timer = new CacheReaper();
                }
            }
            timer.enqueue(this, SCHEDULE_MODE, timeToLive);
        }
    }

    /**
     * Re-registers the connection on a schedule event when it can't be closed yet.
     */
    public synchronized void releaseIfIdle(int eventId) {
        if (!hasPendingRequests(eventId) && eventId == SCHEDULE_MODE) { // extend the lifecycle
            try {
                register();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    public synchronized boolean hasPendingRequests(int eventId) {
        if (eventId == SCHEDULE_MODE) {
            return isClosed() || !isFree();
        } else {
            return true;
        }
    }

}
