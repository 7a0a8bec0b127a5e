/*
 * Defines the cursor-based interface that every file layer implements: seek, then read or write,
 * plus locking, mode changes, truncation and close. Its concrete helpers turn these into
 * positioned operations. Each helper seeks and then reads or writes between beginOp and endOp,
 * with endOp in a finally block so the operation ends even when an exception is thrown. Errors are
 * SQLExceptions; toSQLException and closeAfterError also close the file and chain any close
 * failure. A layer such as BufferedFileLayer works by forwarding these same calls to another
 * WriteContext.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteOutput;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class WriteContext {

    /**
     * Four-byte scratch buffer shared by the single-value helpers of this instance, so writeIntN
     * needs a len of at most 4.
     */
    protected byte[] scratch = new byte[4];

    public abstract void seek(long pos) throws SQLException;

    public abstract int read(byte[] buff, int start, int count)
            throws SQLException;

    public abstract void write(byte[] buff, int start, int count)
            throws SQLException;

    public abstract Lockable lock(Object key, long from, long len,
                                  boolean shared, int waitMs) throws SQLException;

    protected abstract void beginOp() throws SQLException;

    protected abstract void unlock(long from, long len) throws SQLException;

    public abstract boolean testLock(long from, long len, boolean shared)
            throws SQLException;

    protected abstract void endOp();

    public abstract void setMode(int mode) throws SQLException;

    public abstract boolean isModeSupported(int mode) throws SQLException;

    protected abstract void doClose() throws SQLException;

    protected abstract void truncate(long to) throws SQLException;

    protected abstract long length() throws SQLException;

    protected final int readByte() throws SQLException {
        if (read(scratch, 0, 1) > 0)
            return scratch[0] & 0xff;
        return -1;
    }

    protected final void writeByte(int b) throws SQLException {
        scratch[0] = (byte) b;
        write(scratch, 0, 1);
    }

    protected final void writeInt(int i) throws SQLException {
        ArrayUtil.putInt(i, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    protected final void writeIntLE(int i) throws SQLException {
        ArrayUtil.putIntLE(i, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    protected final void writeIntN(int i, int len) throws SQLException {
        ArrayUtil.putIntLE(i, scratch, 0, len);
        write(scratch, 0, len);
    }

    public final int readAt(long pos, byte[] buff) throws SQLException {
        // Uses a single read call, so fewer than buff.length bytes may arrive; callers must check
        // the returned count.
        return readRangeAt(pos, buff, 0, buff.length);
    }

    public final void writeAt(long pos, byte[] buff) throws SQLException {
        writeRangeAt(pos, buff, 0, buff.length);
    }

    public final long writeAtAndAdvance(long pos, byte[] buff) throws SQLException {
        writeRangeAt(pos, buff, 0, buff.length);
        // Returns the position just after the data; for example, 16 bytes written at 100 give 116.
        return pos + buff.length;
    }

    public void writeIntAt(long pos, int i) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeInt(i);
        } finally {
            endOp();
        }
    }

    public void writeIntLEAt(long pos, int i) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeIntLE(i);
        } finally {
            endOp();
        }
    }

    public void writeIntNAt(long pos, int i, int len) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeIntN(i, len);
        } finally {
            endOp();
        }
    }

    public void writeStreamAt(long pos, InputStream is)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            byte[] buff = new byte[4096];
            int count = 0;
            // Copies in 4096-byte chunks until the stream reports -1; the stream is left open for
            // the caller.
            while ((count = is.read(buff, 0, 4096)) != -1) {
                write(buff, 0, count);
            }
        } catch (IOException ex) {
            throw SQLState.SQLException(null, ex, 393216);
        } finally {
            endOp();
        }
    }

    public final int readRangeAt(long pos, byte[] buff, int start, int count)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            return read(buff, start, count);
        } finally {
            endOp();
        }
    }

    public void writeRangeAt(long pos, byte[] buff, int start, int count)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            write(buff, start, count);
        } finally {
            endOp();
        }
    }

    public final int readByteAt(long pos) throws SQLException {
        beginOp();
        try {
            seek(pos);
            return readByte();
        } finally {
            endOp();
        }
    }

    public final void writeByteAt(long pos, int b) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeByte(b);
        } finally {
            endOp();
        }
    }

    public void readPairAt(long offset, byte[] i1, byte[] i2) throws SQLException {
        beginOp();
        try {
            seek(offset);
            // Read counts are ignored, so a short first read leaves the end of i1 unfilled and i2
            // starts wherever i1 stopped.
            read(i1, 0, i1.length);
            read(i2, 0, i2.length);
        } finally {
            endOp();
        }
    }

    public void writePairAt(long offset, byte[] i1, byte[] i2) throws SQLException {
        beginOp();
        try {
            seek(offset);
            write(i1, 0, i1.length);
            write(i2, 0, i2.length);
        } finally {
            endOp();
        }
    }

    public void writeBytesAndByteAt(long offset, byte[] i1, byte i2) throws SQLException {
        beginOp();
        try {
            seek(offset);
            write(i1, 0, i1.length);
            writeByte(i2);
        } finally {
            endOp();
        }
    }

    public void close() throws SQLException {
        doClose();
    }

    // closes the file and chains the given error behind any close failure
    protected SQLException closeAfterError(SQLException ee) {
        try {
            // A close failure becomes the returned exception, with the original error chained
            // behind it.
            doClose();
        } catch (SQLException e) {
            e.setNextException(ee);
            ee = e;
        }
        return ee;
    }

    protected SQLException toSQLException(IOException ex) {
        SQLException e = SQLState.SQLException(ex.toString(), 393216);
        // Any I/O error therefore leaves this instance closed, with any close failure chained
        // after the I/O error.
        try {
            doClose();
        } catch (SQLException ee) {
            e.setNextException(ee);
        }
        return e;
    }

    @Override
    protected void finalize() throws SQLException{
        // Runs at garbage collection, so doClose must cope with a file that is already closed.
        doClose();
    }

    public long size() throws SQLException {
        beginOp();
        try {
            return length();
        } finally {
            endOp();
        }
    }

    // copies the bytes before the next line end into out; returns the bytes consumed, line end included
    public int readLineTo(long offset, ByteOutput out, byte[] buff)
            throws SQLException {
        int len = 0;
        int byteCount;
        boolean isLineEnd = false;

        // Each pass reads up to buff.length bytes from offset. A chunk with no line end is copied
        // whole to out, and the next chunk follows.
        while ((byteCount = readAt(offset, buff)) > 0 && !isLineEnd) {
            offset += byteCount;
            for (int i = 0; i < byteCount; i++, len++) {
                byte b = buff[i];
                // For "ab\r\ncd" the bytes a and b are copied and len reaches 2; the CR makes it 3
                // and the following LF makes it 4. The method returns 4 with "ab" in out, and a
                // lone LF or lone CR counts as one byte.
                if (b == '\r' || b == '\n') {
                    isLineEnd = true;
                    len++;
                    if (b == '\r') {
                        i++;
                        // A CR at the end of a chunk triggers a read of the next chunk, already at
                        // offset, to check whether an LF follows at index 0.
                        if (i == byteCount) // if new buffer needed
                        {
                            i = 0;
                            byteCount = readAt(offset, buff);
                        }
                        if (byteCount > 0 && buff[i] == '\n')
                            len++;
                    }
                    break;
                } else {
                    out.write(buff, i, 1);
                }
            }
        }
        // At end of data with nothing read this is 0; a last line without a line end returns just
        // its byte count.
        return len;
    }

    public void truncateAt(long to) throws SQLException {
        beginOp();
        try {
            truncate(to);
        } finally {
            endOp();
        }
    }
}
