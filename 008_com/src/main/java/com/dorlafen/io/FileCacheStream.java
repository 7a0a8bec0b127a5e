/*
 * Keeps a byte stream in memory and writes it to a file only when it must. Writes go into the
 * window buffer, or into a 32768-byte side buffer for bytes outside that window. One dirty range
 * records the bytes not yet written to the file. flushDirty writes that range to the backing file,
 * first opening a temporary file if none exists. Reads come from the window, which readAt and
 * loadBlockAt refill from the backing file in blocks aligned to the window size. close, getSize
 * and the in-memory branch of setLength hold the monitor of the ConnectionSettings object, while
 * writeAt and readAt synchronize on the stream itself.
 */
package com.dorlafen.io;

import java.io.File;
import java.sql.SQLException;
import com.dorlafen.global.ArrayUtil;

/**
 * A write-back cache over an optional backing file.
 */
public class FileCacheStream extends StreamPump {
    /**
     * Its monitor guards backing-file work in close, getSize and setLength, and it is handed to
     * StorageFactory when a file is opened; close sets it to null.
     */
    private ConnectionSettings lock;
    /**
     * True for a temporary file, which close deletes without flushing; the ArchiveNode constructor
     * clears it, so that file is flushed and kept.
     */
    private boolean deleteOnClose = true;
    /**
     * Null until the ArchiveNode constructor opens a file or flushDirty creates a temporary one;
     * while it is null, all data lives in memory.
     */
    private AbstractLobStream backingFile = null;
    /**
     * The window: the byte at absolute position p sits at buffer[bufferOffset + (p -
     * bufferStart)].
     */
    private byte[] buffer;
    private int bufferOffset;
    /**
     * Usable length of the window, and also the block size that readAt and loadBlockAt align their
     * reloads to.
     */
    private int bufferSize;
    /**
     * Inclusive absolute range held by the window; -1 means empty, and the next non-empty writeAt
     * starts the window at its offset.
     */
    private long bufferStart = -1L;
    private long bufferEnd = -1L;
    private boolean dirty = false;
    /**
     * Either buffer or writeBuffer, telling flushDirty where the dirty bytes are; writeBuffer
     * holds them from index 0, so its index 0 is dirtyStart.
     */
    private byte[] dirtyBuffer = null;
    private long dirtyStart = -1L;
    private long dirtyEnd = -1L;
    private byte[] writeBuffer;
    /**
     * Upper limit for growing buffer in writeAt; readAt sets it to -1 on its first window reload,
     * after which the buffer no longer grows.
     */
    private int maxSize;

    /**
     * Wraps an archive node's storage: this(config, 65536) sets a 65536-byte growth limit for the
     * window, and the backing file is opened through StorageFactory; close flushes and keeps that
     * file.
     */
    public FileCacheStream(ArchiveNode source, int lobStorageMode) throws SQLException {
        this(source.getConfig(), 65536);
        this.deleteOnClose = false;
        this.backingFile = com.dorlafen.io.StorageFactory.openWithType(source.getFullName(), source, lobStorageMode, 4096, this.lock, 2048);
    }

    public FileCacheStream(ConnectionSettings lock) {
        this.lock = lock;
    }

    public FileCacheStream(ConnectionSettings lock, int maxSize) {
        this(lock);
        this.maxSize = maxSize;
        // Starts with a 4096-byte window that writeAt may grow up to maxSize.
        this.setBuffer(new byte[4096], 0, 4096);
    }


    /**
     * Installs a window of count bytes starting at index pos and marks the window and dirty range
     * empty; the dirty flag and dirtyBuffer keep their values.
     */
    public void setBuffer(byte[] buffer, int pos, int count) {
        this.dirtyEnd = -1L;
        this.dirtyStart = -1L;
        this.bufferEnd = -1L;
        this.bufferStart = -1L;
        this.buffer = buffer;
        this.bufferOffset = pos;
        this.bufferSize = count;
    }

    @Override
    protected void finalize() {
        this.close();
    }

    @Override
    public void close() {
        // Only a backing file needs releasing; with none, the buffered bytes are dropped along
        // with buffer.
        if (this.backingFile != null) {
            synchronized (this.lock) {
                File raf = this.backingFile.getFile();

                try {
                    // A temporary file is about to be deleted, so its pending bytes are not
                    // written.
                    if (!this.deleteOnClose) {
                        this.flushDirty();
                    }

                    this.backingFile.close();
                } catch (SQLException e) {
                }

                // Errors from flushing or closing are ignored, so the file reference is still
                // cleared and a temporary file is still deleted.
                this.backingFile = null;
                if (this.deleteOnClose) {
                    raf.delete();
                }
            }
        }

        this.lock = null;
        this.buffer = null;
    }

    @Override
    public boolean isSequential() {
        // True only while nothing has gone to a file and no bytes are pending.
        return this.backingFile == null && !this.dirty;
    }

    @Override
    public File getFile() {
        return this.backingFile == null ? null : this.backingFile.getFile();
    }


    /**
     * Writes the dirty range once and clears the flag; the first flush without a backing file
     * creates a temporary one, which close later deletes.
     */
    public void flushDirty() throws SQLException {
        if (this.dirty) {
            if (this.backingFile == null) {
                this.backingFile = StorageFactory.openTempFile("HXTT", this.lock);
            }

            // writeBuffer stores the range from index 0, while buffer stores it at its window
            // position. Example: bufferStart 100, bufferOffset 0 and dirty 110..119 write 10 bytes
            // from buffer[10] to file position 110.
            if (this.dirtyBuffer == this.writeBuffer) {
                this.backingFile.writeAt2(this.dirtyStart, this.dirtyBuffer, 0, (int) (this.dirtyEnd - this.dirtyStart) + 1);
            } else {
                this.backingFile.writeAt2(this.dirtyStart, this.buffer, this.bufferOffset + (int) (this.dirtyStart - this.bufferStart), (int) (this.dirtyEnd - this.dirtyStart) + 1);
            }

            this.dirty = false;
        }
    }

    @Override
    public long getSize() throws SQLException {
        long length = 0L;
        if (!this.isClosed()) {
            // While the stream is open its size is limit from StreamPump; when limit is still
            // Long.MAX_VALUE, awaitBytes(limit) runs before limit is read.
            if (this.limit == Long.MAX_VALUE) {
                this.awaitBytes(this.limit);
            }

            length = this.limit;
        } else {
            // Once the stream is closed, the file length counts, extended by any pending bytes
            // past it: a file length of 50 with dirtyEnd 79 gives 80.
            synchronized (this.lock) {
                if (this.backingFile != null) {
                    length = this.backingFile.getRawLength();
                }
            }

            if (this.dirty && this.dirtyEnd + 1L > length) {
                length = this.dirtyEnd + 1L;
            }
        }

        return length;
    }

    /**
     * A length that fits in the buffer is applied in memory: the dirty range and window are
     * clipped, and the backing file is cut to it. A longer length first flushes, then resizes the
     * file.
     */
    @Override
    public void setLength(long newLength) throws SQLException {
        if (newLength < (long) this.bufferSize) {
            if (this.dirty) {
                // A dirty range that starts at or past the new end is dropped, and one that
                // crosses it is cut. Example: newLength 10 turns dirty 5..20 into 5..9.
                if (this.dirtyStart + 1L > newLength) {
                    this.dirty = false;
                } else if (this.dirtyEnd + 1L > newLength) {
                    this.dirtyEnd = newLength - 1L;
                }
            }

            if (this.bufferEnd + 1L > newLength) {
                this.bufferEnd = newLength - 1L;
            }

            synchronized (this.lock) {
                if (this.backingFile != null) {
                    this.backingFile.setLength(newLength);
                }
            }
        } else {
            // Pending bytes are written before the file is resized; with nothing dirty and no file
            // open, nothing changes.
            this.flushDirty();
            if (this.backingFile != null) {
                this.backingFile.setLength(newLength);
            }
        }

    }

    /**
     * Writes in stages. Bytes that start inside the window or right after it go into buffer, which
     * grows when maxSize allows. Bytes that touch the dirty range held in writeBuffer go there.
     * Anything left is written by a recursive call after a flush. The dirty range lives in one
     * buffer at a time, so moving between buffer and writeBuffer forces a flush first.
     */
    @Override
    public synchronized void writeAt(long offset, byte[] buf, int pos, int blockSize) throws SQLException {
        int extra;
        int newSize;
        // An empty window starts at the offset of the first non-empty write; a zero-length write
        // to an empty window does nothing.
        if (this.bufferStart < 0L) {
            if (blockSize <= 0) {
                return;
            }

            this.bufferEnd = offset;
            this.bufferStart = offset;
        }

        if (offset >= this.bufferStart && offset <= this.bufferEnd + 1L) {
            // Dirty bytes in writeBuffer are flushed first, so that the dirty range refers only to
            // buffer.
            if (this.dirty && this.dirtyBuffer == this.writeBuffer) {
                this.flushDirty();
            }

            // i is the end of the write relative to the window start; when the buffer grows, it
            // gets 8192 bytes of slack, or 32768 for blocks over 2048 bytes.
            long i = offset - this.bufferStart + (long) blockSize;
            newSize = 2048 << 2;
            if (blockSize > 2048) {
                newSize <<= 2;
            }

            // The buffer grows only when the write overruns it and the grown size stays within
            // maxSize. Example: a 4096-byte window from 0, offset 4000 and 200 bytes give i =
            // 4200. With maxSize at least 12392, a copy at the requested 12392 bytes replaces
            // buffer, and dirtyBuffer follows it.
            if ((long) this.bufferSize < i && this.maxSize >= i + (long) newSize) {
                this.buffer = ArrayUtil.copyBytesRange(this.buffer, 0, this.bufferSize, (int) i + newSize);
                this.dirtyBuffer = this.buffer;
                this.bufferSize = this.buffer.length;
            }

            // Bytes that still do not fit are cut from this stage and handled below, starting at
            // the next offset.
            extra = (int) (i - (long) this.bufferSize);
            if (extra > 0) {
                blockSize -= extra;
            }

            if (blockSize > 0) {
                System.arraycopy(buf, pos, this.buffer, this.bufferOffset + (int) (offset - this.bufferStart), blockSize);
                if (offset + (long) blockSize - 1L > this.bufferEnd) {
                    this.bufferEnd = offset + (long) blockSize - 1L;
                }

                // An existing dirty range grows only when this write starts inside it or right
                // after it and reaches past its end; with no dirty range, the write itself becomes
                // the range.
                if (this.dirty) {
                    if (offset >= this.dirtyStart && offset <= this.dirtyEnd + 1L && this.dirtyEnd + 1L < offset + (long) blockSize) {
                        this.dirtyEnd = offset + (long) blockSize - 1L;
                    }
                } else {
                    this.dirtyStart = offset;
                    this.dirtyEnd = offset + (long) blockSize - 1L;
                    this.dirtyBuffer = this.buffer;
                    this.dirty = true;
                }
            }

            // The leftover continues: offset and pos move past the copied bytes, and blockSize
            // becomes the overflow.
            if (extra <= 0) {
                return;
            }

            offset = offset + (long) blockSize;
            pos = pos + blockSize;
            blockSize = extra;
        }

        // From here the bytes go to writeBuffer, so a dirty range held in buffer is flushed first;
        // with no dirty range, a new one starts at offset.
        if (this.dirty && this.dirtyBuffer != this.writeBuffer) {
            this.flushDirty();
        }

        if (!this.dirty) {
            this.dirtyEnd = offset;
            this.dirtyStart = offset;
        }

        // Only writes that start inside the range or right after it fit in writeBuffer, whose
        // index 0 is dirtyStart; newSize now counts the bytes past its 32768-byte end.
        if (offset >= this.dirtyStart && offset <= this.dirtyEnd + 1L) {
            long j = offset - this.dirtyStart + (long) blockSize;
            if (this.writeBuffer == null) {
                this.writeBuffer = new byte[32768];
            }

            newSize = (int) (j - (long) this.writeBuffer.length);
            if (newSize > 0) {
                blockSize -= newSize;
            }

            if (blockSize > 0) {
                System.arraycopy(buf, pos, this.writeBuffer, (int) (offset - this.dirtyStart), blockSize);
                if (offset + (long) blockSize - 1L > this.dirtyEnd) {
                    this.dirtyEnd = offset + (long) blockSize - 1L;
                }

                if (this.dirty) {
                    if (offset >= this.dirtyStart && offset <= this.dirtyEnd + 1L && this.dirtyEnd + 1L < offset + (long) blockSize) {
                        this.dirtyEnd = offset + (long) blockSize - 1L;
                    }
                } else {
                    this.dirtyStart = offset;
                    this.dirtyEnd = offset + (long) blockSize - 1L;
                    this.dirtyBuffer = this.writeBuffer;
                    this.dirty = true;
                }
            }

            if (newSize <= 0) {
                return;
            }

            offset = offset + (long) blockSize;
            pos = pos + blockSize;
            blockSize = newSize;
        }

        // The remaining bytes do not touch the current range, so it is flushed and the write
        // starts over. Example: 40000 bytes outside the window with nothing dirty put 32768 bytes
        // into writeBuffer; the flush and the recursive call then place the last 7232.
        this.flushDirty();
        this.writeAt(offset, buf, pos, blockSize);
    }

    /**
     * Returns the number of bytes copied, or -1 when offset lies outside the data; a read that
     * runs past the data returns a shorter count. awaitBytes is called for the whole range before
     * anything is copied.
     */
    @Override
    public synchronized int readAt(long offset, byte[] buf, int pos, int blockSize) throws SQLException {
        this.awaitBytes(offset + (long) blockSize);

        int i;
        // Without a backing file the window holds all the data, so a start outside it means there
        // is no data there.
        if (this.backingFile == null) {
            if (offset < this.bufferStart || offset > this.bufferEnd) {
                return -1;
            }
        } else if (offset < this.bufferStart || offset + (long) blockSize - 1L > this.bufferEnd) {
            // The read needs file data, so a pending range that overlaps it is written first.
            if (this.dirty && offset + (long) blockSize > this.dirtyStart && offset <= this.dirtyEnd) {
                this.flushDirty();
            }

            if (offset < this.bufferStart || offset > this.bufferEnd) {
                if (this.dirty) {
                    this.flushDirty();
                }

                // The first reload resets the window to a new 4096-byte array and sets maxSize to
                // -1, which stops writeAt from growing it again.
                if (this.maxSize > 0) {
                    this.maxSize = -1;
                    this.bufferSize = 4096;
                    this.buffer = new byte[this.bufferSize];
                }

                // Windows are aligned to bufferSize: offset 10000 with a 4096-byte window loads
                // from 8192. The count returned by backingFile.writeAt sets how many bytes the
                // window now holds.
                long windowStart = offset / (long) this.bufferSize * (long) this.bufferSize;
                i = this.backingFile.writeAt(windowStart, this.buffer, this.bufferOffset, this.bufferSize);
                this.bufferStart = windowStart;
                this.bufferEnd = this.bufferStart + (long) i - 1L;
                if (offset < this.bufferStart || offset > this.bufferEnd) {
                    return -1;
                }
            }
        }

        // i is the number of bytes available from offset to the window end. Example: a window
        // ending at 8191, offset 8000 and 500 bytes wanted copy 192 bytes here, and the recursive
        // call reads 308 from 8192; a -1 from that call leaves the count at 192.
        i = (int) (this.bufferEnd - offset) + 1;
        if (i >= blockSize) {
            System.arraycopy(this.buffer, this.bufferOffset + (int) (offset - this.bufferStart), buf, pos, blockSize);
            return blockSize;
        } else {
            System.arraycopy(this.buffer, this.bufferOffset + (int) (offset - this.bufferStart), buf, pos, i);
            int newBlockSize = this.readAt(this.bufferEnd + 1L, buf, pos + i, blockSize - i);
            if (newBlockSize > 0) {
                i += newBlockSize;
            }

            return i;
        }
    }

    /**
     * Flushes pending bytes, then loads the aligned block that holds offset unless the window
     * already covers it; backingFile must already be set.
     */
    public void loadBlockAt(long offset) throws SQLException {
        if (this.dirty) {
            this.flushDirty();
        }

        if (offset < this.bufferStart || offset > this.bufferEnd) {
            long windowStart = offset / (long) this.bufferSize * (long) this.bufferSize;
            int windowSize = this.backingFile.writeAt(windowStart, this.buffer, this.bufferOffset, this.bufferSize);
            this.bufferStart = windowStart;
            this.bufferEnd = this.bufferStart + (long) windowSize - 1L;
        }

    }
}
