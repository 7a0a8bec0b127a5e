package com.valsalia.sql;

import java.sql.Connection;
import javax.transaction.xa.Xid;

/**
 * A transaction branch an XA connection works on: 1 active, 3 ended, 2 prepared, 6 released.
 */
public class XaBranch {
    public final Xid xid;
    public final Connection connection;
    /** When the branch is rolled back unless it ended; 0 for never. */
    public long timeoutTime;
    public boolean timedOut;
    private int state = 1;

    public XaBranch(Xid xid, Connection connection, long timeoutTime) {
        this.xid = xid;
        this.connection = connection;
        this.timeoutTime = timeoutTime;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }
}
