/*
 * Per-table pool that tracks waiting listeners, reusable cache records and the bookmark bytes
 * already written, each list guarded by its own monitor.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class BlockPool {
    private BaseTable connection;
    private ObjectList pending = new ObjectList();
    protected ObjectList freeSlots;
    private ObjectList written;
    private CacheRecord emptyBlock;

    protected int lockTimeout;


    public BlockPool(BaseTable connection) throws SQLException {
        this.freeSlots = new ObjectList();
        this.written = new ObjectList();
        this.emptyBlock = new CacheRecord(null, null, null);
        this.connection = connection;
        // lockTimeout is whatever connection.fetchRows(true, 3000) returns.
        lockTimeout = connection.fetchRows(true,3000);
    }

    protected int getLockTimeout(){
        return lockTimeout;
    }

    protected void addListener(Waiter resultSet) {
        synchronized(this.pending) {
            this.pending.add(resultSet);
        }
    }

    protected void removeListener(Waiter resultSet) {
        synchronized(this.pending) {
            this.pending.remove(resultSet);
            // When the last listener leaves, the pool removes itself from the connection's
            // waiters.
            if(this.pending.size() == 0) {
                this.connection.removeWaiter(this);
            }
        }
    }

    protected boolean isFree() {
        synchronized(this.freeSlots) {
            return this.freeSlots.size() == 0;
        }
    }

    protected void putSlot(CacheRecord value) {
        synchronized(this.freeSlots) {
            // A record joins freeSlots only when hashOf its bookmark is positive, the bookmark is
            // not in written and the same record is not already listed.
            if(this.connection.hashOf(value.bookmark) > 0) {
                if(!this.containsBytes(value.bookmark)) {
                    if(this.freeSlots.indexOf( (Object) value) < 0) {
                        this.freeSlots.add( (Object) value);
                    }
                }
            }
        }
    }

    protected void addBytes(byte[] b) {
        synchronized(this.written) {
            this.written.add( (Object) b);
        }
    }

    protected boolean containsBytes(byte[] pos) {
        synchronized(this.written) {
            return this.written.contains(pos);
        }
    }
    protected CacheRecord takeSlot(byte[] bookmark) {
        synchronized(this.freeSlots) {
            // The lookup passes emptyBlock along with the bookmark to CachedTableData.findRecord
            // while holding the freeSlots lock.
            return CachedTableData.findRecord(this.freeSlots,
                                                   this.emptyBlock, bookmark);
        }
    }

}
