package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An open file with a read cache of one block of bufferSize bytes: reads inside the block are
 * served from it, others load the block at their position first (a read larger than the block
 * goes straight to the file). Writes go through to the file and into the block where they
 * overlap it.
 */
public class CachedFile extends ForwardingFile {
    private final byte[] block;
    private long blockStart = -1L;
    private int blockLength;

    public CachedFile(FileAccess delegate, int bufferSize) throws SQLException {
        super(delegate);
        this.block = new byte[Math.max(bufferSize, 512)];
    }

    public synchronized int read(long position, byte[] buffer, int offset, int length) throws SQLException {
        if (length > this.block.length) {
            return this.delegate.read(position, buffer, offset, length);
        }
        int done = 0;
        while (done < length) {
            long at = position + done;
            if (this.blockStart < 0 || at < this.blockStart || at >= this.blockStart + this.blockLength) {
                int count = this.delegate.read(at, this.block, 0, this.block.length);
                if (count <= 0) {
                    this.blockStart = -1L;
                    return done == 0 ? count : done;
                }
                this.blockStart = at;
                this.blockLength = count;
            }
            int from = (int)(at - this.blockStart);
            int n = Math.min(length - done, this.blockLength - from);
            System.arraycopy(this.block, from, buffer, offset + done, n);
            done += n;
            if (this.blockLength < this.block.length && done < length && from + n == this.blockLength) {
                break;
            }
        }
        return done;
    }

    public synchronized void write(long position, byte[] buffer, int offset, int length) throws SQLException {
        this.delegate.write(position, buffer, offset, length);
        if (this.blockStart >= 0) {
            long end = position + length;
            long blockEnd = this.blockStart + this.blockLength;
            if (position < blockEnd && end > this.blockStart) {
                long from = Math.max(position, this.blockStart);
                long to = Math.min(end, blockEnd);
                System.arraycopy(buffer, offset + (int)(from - position), this.block, (int)(from - this.blockStart), (int)(to - from));
            }
            if (end > blockEnd && position <= blockEnd) {
                this.blockStart = -1L;
            }
        }
    }

    protected synchronized void truncate(long size) throws SQLException {
        this.blockStart = -1L;
        super.truncate(size);
    }

    public synchronized void close() throws SQLException {
        this.blockStart = -1L;
        super.close();
    }
}
