package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;

import java.sql.SQLException;

/**
 * Holds one handle taken from the pool at construction, the cursors still waiting on it, and a
 * cache of row keys whose type lies in 1..handle.
 */
public class ConnectionPoolEntry {
    private AbstractTable pool;
    protected int handle;
    private ObjectList pendingRequests = new ObjectList();
    protected ObjectList cachedRows = new ObjectList();
    private TypedKey defaultRow = new TypedKey(0, ProtocolConstants.EMPTY_BYTES, ProtocolConstants.EMPTY_BYTES);

    public ConnectionPoolEntry(AbstractTable m) throws SQLException {
        pool = m;
        // The handle is the table's record count when the entry is made (read again, waiting up
        // to 3 s); rows cached later for records past it are ignored. Reading it can throw.
        handle = pool.readRecords(true, 3000);
    }

    protected int getHandle() {
        return handle;
    }

    protected void enqueue(FilteredCursor c) {
        synchronized (pendingRequests) {
            pendingRequests.add(c);
        }
    }

    protected void release(FilteredCursor c) {
        // The removal and the size check share one lock, so the listener is dropped once the last
        // pending cursor leaves.
        synchronized (pendingRequests) {
            pendingRequests.remove(c);

            // If there are no pending cursors, remove ourselves from the
            // change listeners
            if (pendingRequests.size() == 0) {
                pool.removeChangeListener(this);
            }
        }
    }

    protected boolean isCacheEmpty() {
        synchronized (cachedRows) {
            return cachedRows.size() == 0;
        }
    }

    protected void cacheRow(TypedKey akey) {
        synchronized (cachedRows) {
            // Keys with a type of zero, below zero or above handle are ignored.
            if (akey.type <= handle && akey.type > 0) {
                // Add this to our cache lists only if we have not yet added it
                if (cachedRows.indexOf(akey) < 0) {
                    cachedRows.add(akey);
                }
            }
        }
    }

    protected TypedKey fetchRow(int irow) {
        synchronized (cachedRows) {
            return Table.fetchRecord(cachedRows, defaultRow, irow);
        }
    }

}
