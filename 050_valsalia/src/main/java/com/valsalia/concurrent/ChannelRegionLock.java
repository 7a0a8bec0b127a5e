package com.valsalia.concurrent;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

import com.valsalia.global.SQLState;

/** A region lock taken through a file channel; closing it releases the channel's lock. */
class ChannelRegionLock extends Lockable {
    private final FileLock lock;

    ChannelRegionLock(Object owner, FileLock lock) {
        super(owner);
        this.lock = lock;
    }

    @Override
    public long getStart() {
        return lock.position();
    }

    @Override
    public long getLength() {
        return lock.size();
    }

    @Override
    protected void close() throws SQLException {
        try {
            if (lock.isValid())
                lock.release();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }
}
