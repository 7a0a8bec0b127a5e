/*
 * Serves reads of a delegate stream from a cache of blockSize pages keyed by their aligned start
 * offset, and keeps those pages current on writes. read and write start at position, which seek
 * sets and each call advances by the bytes moved. setLength and doClose drop every page.
 */
package com.valsalia.storage;

import java.sql.SQLException;

class BlockCachedStream extends DelegatingLobStream {
    private com.valsalia.global.HashCache pages;
    private int blockSize;
    private static final int MAX_CACHED_PAGES = 150;
    private long position = -1;
    /**
     * Reused lookup key whose id is set to the page offset before each pages.get; it is never
     * added to pages itself.
     */
    private IdKey probe;
    private byte[] joinBuffer;

    public BlockCachedStream(AbstractStorage delegate, int blockSize) throws SQLException {
        super(delegate);
        pages = new com.valsalia.global.HashCache(253);
        this.blockSize = blockSize;
        this.probe = new IdKey(-1234567890L, null);
        this.joinBuffer = new byte[blockSize];
    }

    protected void doClose() throws SQLException {
        super.doClose();
        pages.clear();
    }

    public void writeBlocksAt(long offset, byte[] block1, byte[] block2) throws SQLException {
        beginOp();
        try {
            seek(offset);
            // Two blocks that fit within blockSize together are joined in joinBuffer and written
            // with one call.
            if ((block1.length + block2.length) <= blockSize) {
                System.arraycopy(block1, 0, joinBuffer, 0, block1.length);
                System.arraycopy(block2, 0, joinBuffer, block1.length, block2.length);
                write(joinBuffer, 0, block1.length + block2.length);
            } else {
                write(block1, 0, block1.length);
                write(block2, 0, block2.length);
            }
        } finally {
            endOp();
        }
    }

    public void seek(long l) throws SQLException {
        position = l;
    }

    public int read(byte[] buffer, int offset, int len) throws SQLException {
        int nRead = readBlock(position, buffer, offset, len);
        if (nRead > 0) {
            position += nRead;
        }
        return nRead;
    }

    public void write(byte[] buffer, int offset, int len) throws SQLException {
        int index = offset;
        int copone = 0;
        // Aligned start of the page holding position. With blockSize 512 and position 700, pos is
        // 512, so the first partial page takes n = 324 bytes at offset 188.
        long pos = position / blockSize * blockSize;
        if (pos != position) {
            int n = blockSize - (int) (position - pos);
            if (n > len) {
                n = len;
            }
            probe.id = pos;
            IdKey key = (IdKey) pages.get(probe);
            // A partial first page is only patched if it is already cached; it is never added.
            if (key != null) {
                System.arraycopy(buffer, index, key.data, (int) (position - pos), n);
            }
            index += n;
            copone += n;
            pos += blockSize;
        }
        while (copone < len) {
            int n = blockSize;
            if (n > (len - copone)) {
                n = len - copone;
            }
            probe.id = pos;
            IdKey key = (IdKey) pages.get(probe);
            if (key != null) {
                System.arraycopy(buffer, index, key.data, 0, n);
            } else if (n == blockSize && pages.size() < 50) {
                key = new IdKey(pos, new byte[blockSize]);
                System.arraycopy(buffer, index, key.data, 0, n);
                pages.add(key);
            }
            index += n;
            copone += n;
            pos += blockSize;
        }

        // Cached pages are updated above; the data is always written through.
        delegate.seek(position);
        delegate.write(buffer, offset, len);
        position += len;
    }

    protected void setLength(long l) throws SQLException {
        pages.clear();
        super.setLength(l);
    }

    private int readBlock(long pos, byte[] buffer, int offset, int len) throws SQLException {
        long basePonit = (pos / blockSize) * blockSize;
        probe.id = basePonit;
        boolean needMore = true;
        IdKey key = (IdKey) pages.get(probe);
        int nRead;
        if (key == null) {
            // Below MAX_CACHED_PAGES a new page is allocated; otherwise the oldest page object is
            // taken out and refilled for this offset.
            if (pages.size() < MAX_CACHED_PAGES) {
                key = new IdKey(basePonit, new byte[blockSize]);
            } else {
                key = (IdKey) pages.removeOldest();
                key.id = basePonit;
            }
            delegate.seek(basePonit);
            nRead = delegate.read(key.data, 0, blockSize);
            // Only a full block is cached. A short read clears needMore, which stops the
            // recursion, and the page is used for this call only.
            if (nRead == blockSize) {
                pages.add(key);
            } else if (nRead < 0) {
                return -1;
            } else {
                needMore = false;
            }
        } else {
            nRead = blockSize;
        }
        // Bytes available from pos. A cached page at 512 gives 512 + 512 - 700 = 324 for pos 700,
        // while a 100-byte delegate read gives -88 and the call returns -1.
        int got = (int) (basePonit + nRead - pos);
        if (got < 0) {
            return -1;
        }
        if (got >= len) {
            got = len;
        }
        System.arraycopy(key.data, (int) (pos - basePonit), buffer, offset, got);
        if (got < len && needMore) {
            // Reads spanning pages recurse at the next offset; a -1 or 0 from the rest keeps the
            // bytes already copied.
            nRead = readBlock(pos + got, buffer, offset + got, len - got);
            if (nRead > 0) {
                got = got + nRead;
            }
        }
        return got;
    }

}
