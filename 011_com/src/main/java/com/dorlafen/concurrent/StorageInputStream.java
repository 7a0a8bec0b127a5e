/*
 * Streams the logical bytes described by a ByteRangeList, fetching them from a ChunkReader.
 * position is the next logical byte and grows only by the bytes actually delivered or skipped.
 * mark and reset save and restore it. SQLExceptions from the range list are rethrown as
 * IOExceptions with the same message.
 */
package com.dorlafen.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class StorageInputStream extends InputStream {
    ChunkReader storage;
    ByteRangeList ranges;
    long position;
    long markPosition;

    public StorageInputStream(ChunkReader storage, ByteRangeList ranges) {
        this.storage = storage;
        this.ranges = ranges;
        this.markPosition = 0L;
        this.position = 0L;
    }

    public int read() throws IOException {
        // End of stream once position reaches the list's total length.
        if (this.position >= this.ranges.getLength()) {
            return -1;
        } else {
            int value;
            try {
                value = this.ranges.readByte(this.position, this.storage);
            } catch (SQLException e) {
                throw new IOException(e.getMessage());
            }

            if (value >= 0) {
                ++this.position;
            }

            return value;
        }
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.position >= this.ranges.getLength()) {
            return -1;
        } else {
            // Example: total 250, position 200 and length 100 cut the request down to 50.
            if (length > this.ranges.getLength() - this.position) {
                length = (int) (this.ranges.getLength() - this.position);
            }

            int count;
            try {
                count = this.ranges.readBytes(this.position, buffer, offset, length, this.storage);
            } catch (SQLException e) {
                throw new IOException(e.getMessage());
            }

            if (count > 0) {
                this.position += (long) count;
            }

            return count;
        }
    }

    public long skip(long count) throws IOException {
        // Example: total 10, position 4 and skip 20 move to 10 and return 6. A negative request
        // returns 0 and leaves position alone.
        if (count > this.ranges.getLength() - this.position) {
            count = (int) (this.ranges.getLength() - this.position);
        }

        if (count < 0L) {
            count = 0L;
        } else {
            this.position += count;
        }

        return count;
    }

    public int available() throws IOException {
        return (int) (this.ranges.getLength() - this.position);
    }

    public void close() throws IOException {
        // Only the reader reference is dropped; position and ranges stay.
        this.storage = null;
    }

    /**
     * readLimit is ignored: reset can always return to the mark, because it only restores a
     * number.
     */
    public synchronized void mark(int readLimit) {
        this.markPosition = this.position;
    }

    public synchronized void reset() throws IOException {
        this.position = this.markPosition;
    }

    public boolean markSupported() {
        return true;
    }
}
