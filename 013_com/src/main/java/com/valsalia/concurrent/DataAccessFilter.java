package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A RecordFile over another one; it hands every operation on to base, and its subclasses change
 * what reads and writes mean.
 */
public abstract class DataAccessFilter extends RecordFile {
    protected RecordFile base;

    protected DataAccessFilter(RecordFile base) {
        this.base = base;
    }

    public void seek(long position) throws SQLException {
        base.seek(position);
    }

    public int read(byte[] b, int offset, int length) throws SQLException {
        return base.read(b, offset, length);
    }

    public void write(byte[] b, int offset, int length) throws SQLException {
        base.write(b, offset, length);
    }

    public long fileLength() throws SQLException {
        return base.fileLength();
    }

    public void truncate(long length) throws SQLException {
        base.truncate(length);
    }

    public void close() throws SQLException {
        base.close();
    }

    public boolean canUpgrade(int timeout) throws SQLException {
        return base.canUpgrade(timeout);
    }

    protected void seekStart(long position) throws SQLException {
        base.seekStart(position);
    }

    protected String lockKey() {
        return base.lockKey();
    }
}
