package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A file that hands every operation on to the file it wraps; subclasses such as CachingFile
 * change some of them. Written from CachingFile's calls.
 */
public abstract class WrappingFile extends FileWriter {

    protected FileWriter delegate;

    protected WrappingFile(FileWriter delegate) {
        this.delegate = delegate;
    }

    public void setPosition(long position) throws SQLException {
        delegate.setPosition(position);
    }

    public int readBytes(byte[] b, int offset, int length) throws SQLException {
        return delegate.readBytes(b, offset, length);
    }

    public void writeBytes(byte[] b, int offset, int length) throws SQLException {
        delegate.writeBytes(b, offset, length);
    }

    public void setAccessMode(int mode) throws SQLException {
        delegate.setAccessMode(mode);
    }

    public void setLength(long size) throws SQLException {
        delegate.setLength(size);
    }

    protected long fileLength() throws SQLException {
        return delegate.fileLength();
    }

    protected void releaseResources() throws SQLException {
        delegate.releaseResources();
    }

    public FileLock lockRegion(Object owner, long startRegion, long length, boolean shared,
            int timeout) throws SQLException {
        return delegate.lockRegion(owner, startRegion, length, shared, timeout);
    }

    public boolean isLocked(long startRegion, long length, boolean shared) throws SQLException {
        return delegate.isLocked(startRegion, length, shared);
    }
}
