package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A buffer over a file's content held as bytes (ArchiveData). A remote file's buffer names its
 * node as owner, which sends the content back to the host when the buffer closes.
 */
class PageStore extends OpenFile {
    private final FileFactory owner;
    private ArchiveData data;
    private final int cacheMode;
    private long position;

    PageStore(String name, FileFactory owner, ArchiveData data, int mode, int cacheMode) {
        super(name, mode, 0);
        this.owner = owner;
        this.data = data;
        this.cacheMode = cacheMode;
    }

    public void seek(long offset) throws SQLException {
        position = offset;
    }

    public int readRaw(byte[] buf, int offset, int size) throws SQLException {
        int n = data.readAt(position, buf, offset, size);
        if (n > 0)
            position += n;
        return n;
    }

    public void writeRaw(byte[] buf, int offset, int size) throws SQLException {
        data.writeAt(position, buf, offset, size);
        position += size;
    }

    public void changeMode(int mode) throws SQLException {
        this.mode = mode;
    }

    protected void closeStorage() throws SQLException {
        if (owner != null)
            owner.upload();
        data = null;
    }

    protected void truncate(long size) throws SQLException {
        data.setLength(size);
    }

    protected long fileLength() throws SQLException {
        return data.getLength();
    }
}
