package com.valsalia.storage;

import com.valsalia.global.ByteConverter;
import com.valsalia.global.ByteSink;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * This class defines the byte-wise data access methods, which can be used to
 * build the binary data storage of a database. The positioned helper methods
 * hold the write lock while they move the cursor and access the data.
 */
public abstract class Storage {
    /**
     * A temporary buffer which is used as the read/write buffer to avoid
     * frequent memory allocation. It fits exactly the size of an integer.
     * Always be aware of thread safety when using this buffer.
     */
    protected byte[] scratch = new byte[4];

    /**
     * Moves the cursor of this storage to the given position.
     */
    public abstract void setPosition(long position) throws SQLException;

    /**
     * Reads up to len bytes at the current position into b, starting at
     * element b[off].
     *
     * @param b an array of bytes.
     * @param off an offset in the array b.
     * @param len the maximum number of bytes to read.
     * @return the actual number of bytes read, or -1 at the end of the storage
     * @exception SQLException if IOException is caught.
     */
    public abstract int read(byte[] b, int off, int len) throws SQLException;

    /**
     * Writes len bytes from the specified byte array starting at offset off
     * to this Storage at the current position.
     *
     * @param b an array of bytes.
     * @param off an offset in the array b.
     * @param len the number of bytes to write.
     * @exception SQLException if IOException is caught.
     */
    public abstract void write(byte[] b, int off, int len) throws SQLException;

    /**
     * Acquires the write lock of this storage.
     */
    protected abstract void lockForWrite() throws SQLException;

    /**
     * Releases the write lock acquired by <code>lockForWrite()</code>.
     */
    protected abstract void unlockWrite();

    /**
     * Changes the access mode of this storage.
     */
    public abstract void setMode(int mode) throws SQLException;

    /**
     * Reserves this storage for the given mode.
     */
    public abstract boolean tryReserve(int mode) throws SQLException;

    /**
     * Closes this storage and releases its resources.
     */
    protected abstract void close() throws SQLException;

    /**
     * Truncates the storage to the given size in bytes
     */
    protected abstract void truncate(long size) throws SQLException;

    /**
     * Returns the size of the storage, in bytes
     *
     * @return storage size, in bytes
     */
    protected abstract long getSize() throws SQLException;

    /**
     * Read a single byte from the storage.
     * The byte is read at the current offset in the storage.
     */
    protected final int readByte() throws SQLException {
        // Masking gives 0 to 255, so a stored 0xFF byte reads as 255 and cannot be taken for the
        // -1 end marker.
        if (read(scratch, 0, 1) > 0) {
            return scratch[0] & 0xff;
        }
        return -1;
    }

    /**
     * Write a single byte into the file.
     * The byte is written at the current offset in the file.
     */
    protected final void writeByte(int value) throws SQLException {
        // Only the low 8 bits are stored; for example, 0x1FF writes 0xFF.
        scratch[0] = (byte) value;
        write(scratch, 0, 1);
    }

    /**
     * Write a single integer into the storage. The value is written at the
     * current offset in the storage.
     */
    protected final void writeInt(int value) throws SQLException {
        // scratch is shared by the whole instance. Callers must hold the write lock, as
        // writeIntAt, writeHeader and writeByteAt do.
        ByteConverter.putInt(value, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    /**
     * Move the storage pointer to <code>position</code> and start to read
     *
     * @exception SQLException if IOException is caught.
     */
    public final int readAt(long position, byte[] b) throws SQLException {
        // This is a single read, so it may fill less than b.length. Check the returned count.
        return readAt(position, b, 0, b.length);
    }

    /**
     * Move the storage pointer to <code>position</code> and write the whole array
     *
     * @exception SQLException if IOException is caught.
     */
    public final void writeAt(long position, byte[] b) throws SQLException {
        writeAt(position, b, 0, b.length);
    }

    /**
     * Writes an integer at the given position.
     */
    public void writeIntAt(long position, int value) throws SQLException {
        // The lock spans the seek and the write, so no other thread can move the cursor between
        // them.
        lockForWrite();
        try {
            setPosition(position);
            writeInt(value);

        } finally {
            unlockWrite();
        }
    }

    /**
     * Copies the whole stream into this storage, starting at position.
     */
    public void copyFrom(long position, InputStream in) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            // Copies in 4096-byte chunks and writes only the bytes each read returned. The stream
            // is not closed here.
            final int len = 4096;
            byte[] chunk = new byte[len];
            int bytesRead;
            while ((bytesRead = in.read(chunk, 0, len)) != -1) {
                write(chunk, 0, bytesRead);
            }
        } catch (IOException e) {
            // Stream failures are wrapped with the IOException as cause. The storage itself stays
            // open.
            throw SQLState.SQLException(null, e, 393216);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Copies the whole content of another storage into this storage, starting at position.
     */
    public void copyFrom(long position, Storage in) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            final int len = 4096;
            byte[] chunk = new byte[len];
            int bytesRead;
            // Each chunk is read through the source's readAt, which locks the source for that
            // chunk only. The loop ends when the source reports -1.
            long offset = 0;
            while ((bytesRead = in.readAt(offset, chunk, 0, len)) != -1) {
                write(chunk, 0, bytesRead);
                offset += bytesRead;
            }
        } finally {
            unlockWrite();
        }
    }

    /**
     * Like read, but with an absolute position.
     *
     * @param position where to start reading
     */
    public final int readAt(long position, byte[] b, int off, int len) throws SQLException {
        // Reads also take the write lock, because they move the shared cursor.
        lockForWrite();
        try {
            setPosition(position);
            return read(b, off, len);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Like write, but with an absolute position.
     *
     * @param position where to start writing
     */
    public void writeAt(long position, byte[] b, int off, int len) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            write(b, off, len);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Like readByte, but with an absolute position.
     *
     * @param position where to read
     */
    public final int readByteAt(long position) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            return readByte();
        } finally {
            unlockWrite();
        }
    }

    /**
     * Like writeByte, but with an absolute position.
     *
     * @param position where to write
     */
    public final void writeByteAt(long position, int val) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            writeByte(val);
        } finally {
            unlockWrite();
        }
    }

    // ----------------------------------------------------------------------
    // Fast consolidated operations.

    public void readBlocks(long position, byte[] b1, byte[] b2) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            // Each array gets one read call. A short first read leaves b2 starting where b1's data
            // stopped.
            read(b1, 0, b1.length);
            read(b2, 0, b2.length);
        } finally {
            unlockWrite();
        }
    }

    public void writeBlocks(long position, byte[] b1, byte[] b2) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            write(b1, 0, b1.length);
            write(b2, 0, b2.length);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Two 4-byte ints come first, so chunk starts at position + 8.
     */
    public void writeHeader(long position, int b1, int b2, byte[] chunk) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            writeInt(b1);
            writeInt(b2);
            write(chunk, 0, chunk.length);
        } finally {
            unlockWrite();
        }
    }

    /**
     * The tail byte lands at position + b.length.
     */
    public void writeWithTail(long position, byte[] b, byte tail) throws SQLException {
        lockForWrite();
        try {
            setPosition(position);
            write(b, 0, b.length);
            writeByte(tail);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Release a storage instance. Depends on implementation,
     * this may close some underlying handle(s).
     */
    public void release() throws SQLException {
        close();
    }

    /**
     * If closing fails too, the close error is returned with the original error chained after it.
     */
    protected SQLException mergeError(SQLException e) {
        try {
            close();
        } catch (SQLException e2) {
            // if the close fails with a SQL exception,
            // preserve both errors.
            e2.setNextException(e);
            e = e2;
        }
        return e;
    }

    protected SQLException mergeError(IOException e) {
        // Any I/O error closes the storage, so the instance cannot be used after this exception. A
        // close failure is chained after the I/O error.
        SQLException sqle = SQLState.SQLException(e.toString(), 393216);
        try {
            close();
        } catch (SQLException e2) {
            sqle.setNextException(e2);
        }

        return sqle;
    }

    /**
     * Runs close() even after release(), so close() must tolerate a second call.
     */
    protected void finalize() throws SQLException {
        // close this file when it is not used
        close();
    }

    /**
     * Returns the size of the storage, in bytes
     *
     * @return storage size, in bytes
     */
    public long size() throws SQLException {
        lockForWrite();
        try {
            return getSize();
        } finally {
            unlockWrite();
        }
    }

    /**
     * Reads one line starting at an absolute position and writes its bytes,
     * without the line terminator, to a ByteSink.<br>
     *
     * This method returns the number of bytes consumed, including the line
     * terminator.
     *
     * @param position the offset where the line starts
     */
    public int readLineTo(long position, ByteSink out) throws SQLException {
        // Scans 512-byte blocks up to the first CR or LF. The count includes the terminator:
        // "ab\r\n" sends "ab" and returns 4, "ab\n" returns 3, and an empty storage returns 0.
        int chars_read = 0;
        byte[] brlbuf = new byte[512];
        int b = -1;
        boolean done = false;
        int read;
        while ((read = this.readAt(position, brlbuf)) > 0 && !done) {
            int i = 0;
            position += read;
            while (i < read) {
                chars_read++;
                if (brlbuf[i] == '\r' || brlbuf[i] == '\n') {
                    done = true;
                    // A CR ending the block fetches the next block so a following LF is also
                    // counted. i is reset to 0 to test that block's first byte.
                    if (brlbuf[i++] == '\r') { // swallow carriage return
                        if (i == read) {
                            i = 0;
                            read = this.readAt(position, brlbuf);
                        }
                        if (read > 0 && brlbuf[i] == '\n') {
                            chars_read++;
                        }
                    }
                    break;
                }
                out.write(brlbuf, i++, 1);
            }
        }
        return chars_read;
    }

    public void truncateAt(long l) throws SQLException {
        lockForWrite();
        try {
            truncate(l);
        } finally {
            unlockWrite();
        }
    }

    // sets a lock for given region
    abstract public RegionLock lockRegion(Object owner, long offset1,
                                             long offset2, boolean wait, int lock_mode)
            throws SQLException;

    // checks if region is locked
    abstract public boolean isRegionLocked(long offset1, long offset2, boolean wait)
            throws SQLException;

    abstract protected void unlockRegion(long offset1, long offset2) throws SQLException;
}
