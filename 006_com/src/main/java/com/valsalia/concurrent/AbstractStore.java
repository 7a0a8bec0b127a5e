/*
 * Implements the positioned reads and writes of a store on top of a few abstract primitives: seek,
 * read, write, acquireLock/releaseLock, closeFile, truncate and fileLength. Most public *At
 * methods take the store lock, seek to the given position and then read or write, so the seek and
 * the transfer after it run as one step for callers sharing that lock. The unlocked helpers such
 * as writeInt and writeByte share the scratch array and expect the caller to hold the lock and to
 * have sought already. Subclasses supply closing and region locking, and this class adds the
 * helpers that chain close failures onto errors.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.StoreApi;
import com.dorlafen.global.TextWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Common positioned read and write operations of a store, built on the
 * abstract seek, read and write primitives.
 *
 */
public abstract class AbstractStore implements StoreApi, DataStore {

    /**
     * Scratch buffer for small numeric reads and writes, reused to avoid allocations.
     *
     */
    protected byte[] scratch = new byte[8];

    /**
     * Writes only while the writer reports remaining capacity, and it writes at the current
     * position with no seek or lock, so the caller must position the store first; the writer is
     * flushed after the bytes go out.
     */
    public void writeText(TextWriter tw, String str) throws SQLException {
        if (tw.remaining() > 0) {
            byte[] bytes = tw.encode(str);
            write(bytes, 0, bytes.length);
            tw.flush();
        }
    }

    /**
     * Grows the buffer so that offset + len fits, then reads at the current position without
     * locking and returns the count from read.
     */
    public int readBuffer(ByteBuffer buf, int offset, int len) throws SQLException {
        return read(buf.ensureBuffer(offset + len), offset, len);
    }

    public abstract void seek(long pos) throws SQLException;

    public abstract int read(byte[] destBuf, int offset, int len) throws SQLException;

    public abstract void write(byte[] destBuf, int offset, int len) throws SQLException;

    protected abstract void acquireLock() throws SQLException;

    protected abstract void releaseLock();

    public abstract int getAccessMode();

    public abstract void notifyModeChange(int mode);

    public abstract void setAccessMode(int mode) throws SQLException;

    protected abstract void closeFile() throws SQLException;

    protected abstract void truncate(long len) throws SQLException;

    protected abstract long fileLength() throws SQLException;

    /**
     * Returns the byte as a value from 0 to 255, or -1 when read yields zero or a negative count,
     * as at end of file.
     */
    private final int readByte() throws SQLException {
        if (read(scratch, 0, 1) > 0)
            return scratch[0] & 0xff;
        return -1;
    }

    private final void writeByte(int val) throws SQLException {
        scratch[0] = (byte) val;
        write(scratch, 0, 1);
    }

    /**
     * The writeInt* helpers encode into the shared scratch array and write at the current position
     * without locking, so a caller must hold the lock or a concurrent caller could overwrite
     * scratch before it is written.
     */
    protected final void writeInt(int val) throws SQLException {
        ByteUtils.putInt(val, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    /**
     * nBytes sets how many scratch bytes are written, and scratch holds only 8.
     */
    protected final void writeIntBytes(int val, int nBytes) throws SQLException {
        ByteUtils.putInt(val, scratch, 0, nBytes);
        write(scratch, 0, nBytes);
    }

    protected final void writeLong(long val) throws SQLException {
        ByteUtils.putLong(val, scratch, 0, 8);
        write(scratch, 0, 8);
    }

    /**
     * Same as writeInt but encoded with ByteUtils.putIntSwapped, the form that readIntSwappedAt
     * decodes with getIntSwapped.
     */
    protected final void writeIntSwapped(int val) throws SQLException {
        ByteUtils.putIntSwapped(val, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    protected final void writeIntSwappedBytes(int val, int nBytes) throws SQLException {
        ByteUtils.putIntSwapped(val, scratch, 0, nBytes);
        write(scratch, 0, nBytes);
    }

    /**
     * Reads up to destBuf.length bytes and may return fewer; readFullyAt keeps reading until the
     * whole range has arrived.
     */
    public final int readAt(long pos, byte[] destBuf) throws SQLException {
        return readBytesAt(pos, destBuf, 0, destBuf.length);
    }

    public final void writeAt(long pos, byte[] bytes) throws SQLException {
        writeBytesAt(pos, bytes, 0, bytes.length);
    }

    /**
     * A page is its header followed directly by its body.
     */
    public final void writePage(long pos, byte[] header, byte[] body) throws SQLException {
        // The body lands at the position that writeAndAdvance returns, pos + header.length: with
        // pos 100 and a 16-byte header the body starts at 116.
        writeAt(writeAndAdvance(pos, header), body);
    }

    /**
     * Mirrors writePage, reading the header at pos and the body right after it, each in its own
     * locked call.
     */
    public final void readPage(long pos, byte[] header, byte[] body) throws SQLException {
        readAt(pos, header);
        readAt(pos + header.length, body);
    }

    /**
     * Returns the position just past the written bytes, so calls can be chained.
     */
    public final long writeAndAdvance(long pos, byte[] bytes) throws SQLException {
        writeBytesAt(pos, bytes, 0, bytes.length);
        return pos += bytes.length;
    }

    /**
     * Returns -1 when fewer than 4 bytes could be read, which callers cannot tell apart from a
     * stored value of -1.
     */
    public int readIntAt(long pos) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            if (read(scratch, 0, 4) != 4)
                return -1;
            return ByteUtils.getInt(scratch, 0, 4);
        } finally {
            releaseLock();
        }
    }

    public void writeIntAt(long pos, int val) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            writeInt(val);
        } finally {
            releaseLock();
        }
    }

    public void writeIntBytesAt(long pos, int val, int nBytes) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            writeIntBytes(val, nBytes);
        } finally {
            releaseLock();
        }
    }

    public void writeLongAt(long pos, long val) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            writeLong(val);
        } finally {
            releaseLock();
        }
    }

    public int readIntSwappedAt(long pos) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            if (read(scratch, 0, 4) != 4)
                return -1;
            return ByteUtils.getIntSwapped(scratch, 0, 4);
        } finally {
            releaseLock();
        }
    }

    public void writeIntSwappedAt(long pos, int val) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            writeIntSwapped(val);
        } finally {
            releaseLock();
        }
    }

    public void writeIntBytesSwappedAt(long pos, int val, int nBytes) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            writeIntSwappedBytes(val, nBytes);
        } finally {
            releaseLock();
        }
    }

    /**
     * Copies the stream from pos in 4096-byte chunks until the stream returns -1. An IOException
     * from the stream becomes an SQLException, the lock is released in every case, and the stream
     * is not closed here.
     */
    public void copyFromStream(long pos, InputStream stream) throws SQLException {
        acquireLock();
        try {
            seek(pos);

            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer, 0, buffer.length)) != -1)
                write(buffer, 0, read);
        } catch (IOException e) {
            throw ErrorFactory.create(e, 393216);
        } finally {
            releaseLock();
        }
    }

    /**
     * Only this store's lock is taken; fromStore is sought and read without calling its own lock,
     * and copying runs until fromStore.read returns -1.
     */
    public void copyFromStore(long toPos, AbstractStore fromStore, long fromPos) throws SQLException {
        acquireLock();
        try {
            seek(toPos);

            byte[] buffer = new byte[4096];
            int read;
            fromStore.seek(fromPos);
            while ((read = fromStore.read(buffer, 0, buffer.length)) != -1)
                write(buffer, 0, read);
        } finally {
            releaseLock();
        }
    }

    /**
     * Grows the buffer to fit offset + len before the locked read, so destBuf is large enough.
     */
    public final int readBufferAt(long pos, ByteBuffer buf, int offset, int len) throws SQLException {
        return readBytesAt(pos, buf.ensureBuffer(offset + len), offset, len);
    }

    public final int readBytesAt(long pos, byte[] destBuf, int offset, int len) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            return read(destBuf, offset, len);
        } finally {
            releaseLock();
        }
    }

    public void writeBytesAt(long pos, byte[] sourceBuf, int offset, int len)
            throws SQLException {
        acquireLock();
        try {
            seek(pos);
            write(sourceBuf, offset, len);
        } finally {
            releaseLock();
        }
    }

    public final int readByteAt(long pos) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            return readByte();
        } finally {
            releaseLock();
        }
    }

    public final void writeByteAt(long pos, int val) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            writeByte(val);
        } finally {
            releaseLock();
        }
    }

    /**
     * Reads buf1 and then buf2 back to back from pos in one locked pass, with no seek between
     * them; the counts from read are not returned.
     */
    public void readPair(long pos, byte[] buf1, byte[] buf2) throws SQLException {
        acquireLock();
        try {
            seek(pos);

            read(buf1, 0, buf1.length);
            read(buf2, 0, buf2.length);
        } finally {
            releaseLock();
        }
    }

    public void writePair(long pos, byte[] buf1, byte[] buf2) throws SQLException {
        acquireLock();
        try {
            seek(pos);

            write(buf1, 0, buf1.length);
            write(buf2, 0, buf2.length);
        } finally {
            releaseLock();
        }
    }

    /**
     * val goes directly after buf, at pos + buf.length, under the same lock.
     */
    public void writeBytesAndByte(long pos, byte[] buf, byte val) throws SQLException {
        acquireLock();
        try {
            seek(pos);
            write(buf, 0, buf.length);
            writeByte(val);
        } finally {
            releaseLock();
        }
    }

    public void close() throws SQLException {
        closeFile();
    }

    /**
     * Used while an error is already being reported: if closing also fails, the close error is
     * returned with ex chained as its next exception, and otherwise ex is returned unchanged.
     */
    protected SQLException closeAndChain(SQLException ex) {
        try {
            closeFile();
        } catch (SQLException next) {
            next.setNextException(ex);
            ex = next;
        }
        return ex;
    }

    /**
     * Builds the SQLException from the I/O error's text and then closes the file; a close failure
     * is chained after the I/O error, the reverse of the order closeAndChain uses.
     */
    protected SQLException wrapIoError(IOException ioe) {
        SQLException ex = ErrorFactory.create(ioe.toString(), 393216);
        try {
            closeFile();
        } catch (SQLException next) {
            ex.setNextException(next);
        }
        return ex;
    }

    protected void finalize() throws SQLException {
        closeFile();
    }

    public long getLength() throws SQLException {
        acquireLock();
        try {
            return fileLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * Uses the whole line buffer as the chunk size for each read.
     */
    public final int readLineBuffered(long pos, ByteBuffer buf, byte[] lineBuffer)
            throws SQLException {
        return readLine(pos, buf, lineBuffer, lineBuffer.length);
    }

    /**
     * Copies one line into the buffer and returns the number of bytes consumed,
     * line terminator included.
     */
    public final int readLine(long pos, ByteBuffer bu, byte[] lineBuffer, int bufSize)
            throws SQLException {
        // lineCount starts at -1 and rises before each byte is examined, so it ends as the index
        // of the last byte consumed, and the final ++ turns that into a count. For "ab\r\nc" the
        // '\r' is at index 2, the '\n' after it raises that to 3, and 4 is returned; at end of
        // file with nothing left, 0 is returned.
        int[] lineCount = new int[1];
        int bytesRead;

        lineCount[0] = -1;
        boolean foundEOL = false;

        // Each pass reads a fresh chunk at pos and then moves pos past it, and the loop stops at
        // end of file or once a terminator has been seen.
        while ( ( ( bytesRead = readBytesAt(pos, lineBuffer, 0, bufSize)) > 0) && !foundEOL) {

            pos += bytesRead;
            for (int i = 0; i < bytesRead; i++) {
                ++lineCount[0];

                byte b = lineBuffer[i];
                if (b == '\r' || b == '\n') {
                    foundEOL = true;

                    if (b == '\r') {
                        // A '\r' that ends the chunk needs one more byte to check for a following
                        // '\n'; that byte is read into lineBuffer[0] from pos, which already
                        // points past the chunk.
                        if (++i == bytesRead) {

                            i = 0;
                            bytesRead = readBytesAt(pos, lineBuffer, 0, 1);
                        }
                        if (bytesRead > 0 && lineBuffer[i] == '\n')
                            ++lineCount[0];
                    }
                    break;
                } else {
                    // Only bytes that are not terminators are copied, so the line end never
                    // reaches the buffer.
                    bu.write(lineBuffer, i, 1);
                }
            }
        }

        return ++lineCount[0];
    }

    /**
     * Repeats readBytesAt at pos + l until len bytes have arrived and throws on a negative count.
     * For len 10 with reads of 6 and then 4, b[off] through b[off + 9] are filled.
     */
    public final void readFullyAt(long pos, byte[] b, int off, int len) throws SQLException {
        for (int l = 0; l < len; ) {
            int n = readBytesAt(pos + l, b, off + l, len - l);
            if (n < 0) {
                throw ErrorFactory.create("Failed to read enough data", 139264);
            }
            l += n;
        }
    }

    /**
     * Truncates while holding the store lock, so a positioned read or write cannot run during the
     * change of length.
     */
    public void truncateAt(long len) throws SQLException {
        acquireLock();
        try {
            truncate(len);
        } finally {
            releaseLock();
        }
    }

    public abstract RegionHandle lockRegion(Object marker, long start, long length,
            boolean shared, int timeout) throws SQLException;

    public abstract boolean isRegionLocked(long start, long length, boolean shared)
            throws SQLException;

    protected abstract void releaseRegion(long start, long length) throws SQLException;

}
