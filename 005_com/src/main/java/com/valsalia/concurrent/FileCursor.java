/*
 * Wraps a ThrottledFile delegate with its own cursor position, and makes each length query, read,
 * write, truncate and acquire wait until the AsyncStreamCopy has reached the offset it needs.
 * Reads and writes seek the delegate to the cursor before each call, so nothing depends on where
 * the delegate's own pointer was left.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class FileCursor extends ThrottledFile {
    private AsyncStreamCopy file;
    private long position = -1;

    protected FileCursor(AbstractByteStore handle, AsyncStreamCopy file, StorageConfig options) throws SQLException {
        super(handle, options);
        this.file = file;
    }

    protected long getLength() throws SQLException {
        return file.length2();
    }

    protected void truncateAt(long length) throws SQLException {
        file.waitForPosition(length);
        // The copy is first allowed to reach the new length and is then stopped and waited for,
        // and only after that is the delegate cut.
        file.cancelAndWait();
        delegate.truncateAt(length);
    }

    public void seek(long position) throws SQLException {
        this.position = position;
    }

    public int readBytes(byte[] buf, int offset, int expectedLength) throws SQLException {
        file.waitForPosition(position + expectedLength);
        delegate.seek(position);
        int realLength = delegate.readBytes(buf, offset, expectedLength);
        // The cursor moves only on a positive count, so a -1 end-of-data result leaves it in
        // place.
        if (realLength > 0)
            position += realLength;
        return realLength;
    }

    public void writeBytes(byte[] buf, int offset, int length) throws SQLException {
        file.waitForPosition(position + length);
        delegate.seek(position);
        delegate.writeBytes(buf, offset, length);
        position += length;
    }

    protected void acquire(long length) throws SQLException {
        file.waitForPosition(length);
        super.acquire(length);
    }
}
