package com.valsalia.storage;

import com.valsalia.global.ByteBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Base for random-access storage. Each positioned operation runs its seek and the following reads
 * or writes between beginOp and endOp, so together they form one operation against the shared
 * position.
 */
public abstract class AbstractStorage {

    /**
     * Scratch space reused by readByte, writeByte and writeInt. Four bytes is the size writeInt
     * needs.
     */
    protected byte[] tempBuf = new byte[4];

    // Basic interface
    public abstract void seek(long pos) throws SQLException;

    public abstract int read(byte buf[], int start, int len)
                      throws SQLException;

    public abstract void write(byte buf[], int start, int len)
                       throws SQLException;

    protected abstract void beginOp() throws SQLException;

    protected abstract void endOp();

    public abstract void setMode(int mode) throws SQLException;

    public abstract boolean canAccess(int mode)
                      throws SQLException;

    protected abstract void doClose() throws SQLException;

    protected abstract void setLength(long newLength)
                        throws SQLException;

    protected abstract long length()
                      throws SQLException;

    /**
     * Returns 0..255, or -1 when read returns 0 or less.
     */
    protected final int readByte() throws SQLException {
        int c = read(tempBuf, 0, 1);

        if (c > 0) {
            // Masking keeps a 0xFF byte as 255 instead of -1, so -1 can only mean end of data.
            return tempBuf[0] & 0x00ff;
        }

        return -1;
    }

    protected final void writeByte(int v) throws SQLException {
        tempBuf[0] = (byte) v;
        write(tempBuf, 0, 1);
    }

    protected final void writeInt(int v) throws SQLException {
        // Always writes exactly 4 bytes of v, taken from tempBuf.
        ByteUtil.putInt(v, tempBuf, 0, 4);
        write(tempBuf, 0, 4);
    }

    public final int readAt(long pos,
                            byte[] b) throws SQLException {
        return readRangeAt(pos, b, 0, b.length);
    }

    public final void writeAt(long pos,
                              byte[] data) throws SQLException {
        writeRangeAt(pos, data, 0, data.length);
    }

    public void writeIntAt(long pos, int v) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeInt(v);
        } finally {
            endOp();
        }
    }

    public void writeStreamAt(long pos, InputStream data)
                              throws SQLException {
        beginOp();
        try {
            seek(pos);
            byte[] b = new byte[4096];
            int n;

            while ((n = data.read(b, 0, b.length)) != -1) {
                write(b, 0, n);
            }
        } catch (java.io.IOException ioe) {
            throw SQLState.SQLException(
                    null, ioe, 393216);
        } finally {
            endOp();
        }
    }

    /**
     * Copies src from its offset 0 until it reports -1, writing sequentially from pos, in chunks
     * of up to 4096 bytes. Each chunk read from src is its own operation on src, while this
     * storage holds one operation for the whole copy.
     */
    public void copyFrom(long pos,
                         AbstractStorage src) throws SQLException {
        beginOp();
        try {
            seek(pos);
            byte[] b = new byte[4096];
            int n;
            int p = 0;

            // p tracks the source offset on its own, because the destination is seeked only once
            // and then advances with each write.
            while ((n = src.readRangeAt(p, b, 0, b.length)) != -1) {
                write(b, 0, n);
                p += n;
            }
        } finally {
            endOp();
        }
    }


    /**
     * Read data from the specified offset of the storage.
     *
     * @param pos  the offset of the data to read.
     * @param b  the buffer to fill.
     * @param start, the offset in the buffer.
     * @param len, the maximum number of bytes to read.
     *
     * @return the NR of bytes read, -1 if EOF.
     */
    public final int readRangeAt(long pos,
            byte b[], int start, int len)
            throws SQLException {
        // Seek and read stay inside one operation so the position cannot move between them.
        beginOp();
        try {
            seek(pos);
            return read(b, start, len);
        } finally {
            endOp();
        }
    }


    /**
     * Save the data to the specified offset of the storage.
     *
     * @param pos  the offset of the data to write.
     * @param b  the data buffer to write.
     * @param start, start bytes of the buffer to write.
     * @param len, the length of the data to write.
     */
    public void writeRangeAt(long pos,
            byte b[], int start, int len)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            write(b, start, len);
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

    public final void writeByteAt(long pos, int v)
                                  throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeByte(v);
        } finally {
            endOp();
        }
    }

    /**
     * Reads two consecutive blocks starting at the given position
     * into the two arrays in one call.
     */
    public void writeTwoBlocksFromArrays(long pos,
                                     byte align[], byte data[])
                                     throws SQLException {
        // Despite its name, this reads: align is filled first and data continues from where align
        // stopped. Return values are not checked.
        beginOp();
        try {
            seek(pos);
            read(align, 0, align.length);
            read(data, 0, data.length);
        } finally {
            endOp();
        }
    }

    public void writeBlocksAt(long pos,
            byte b1[], byte b2[])
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            write(b1, 0, b1.length);
            write(b2, 0, b2.length);
        } finally {
            endOp();
        }
    }

    /**
     * Writes 4 + 4 + b.length bytes starting at pos, for example 8 + 100 = 108 bytes for a
     * 100-byte block.
     */
    public void writeIntsAndBlockAt(long pos,
            int i1, int i2, byte b[])
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeInt(i1);
            writeInt(i2);
            write(b, 0, b.length);
        } finally {
            endOp();
        }
    }

    public void writeBlockAndByteAt(long pos,
                                        byte b[], byte v)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            write(b, 0, b.length);
            writeByte(v);
        } finally {
            endOp();
        }
    }

    /**
     * Close the storage
     */
    public void close() throws SQLException {
        doClose();
    }

    /**
     * Close the storage ignoring errors we get while
     * closing.  Return an SQLException which forms the head of a chain
     * composed of these errors.
     */
    protected SQLException closeWithException(SQLException head) {
        try
        {
            doClose();
        }
        catch (SQLException ce)
        {
            // The close error becomes the new head, and the error passed in follows it in the
            // chain.
            ce.setNextException(head);
            head = ce;
        }
        return head;
    }

    /**
     * Close this storage, and wrap the passed-in IOException in an a
     * SQLException.  Take care of other errors we get while closing. 
     */
    protected SQLException wrapCloseError(IOException ioe)
    {
        // Here the order is the reverse of closeWithException: the wrapped IOException is the head
        // and any close error is chained after it.
        SQLException head = SQLState.SQLException(ioe.toString(), 393216);

        try
        {
            doClose();
        }
        catch (SQLException ce)
        {
            head.setNextException(ce);
        }

        return head;
    }

    protected void finalize() throws SQLException {
        doClose();
    }

    // info

    public long getLength()
    throws SQLException {
        beginOp();
        try {
            return length();
        } finally {
            endOp();
        }
    }

    /**
     * Appends bytes from position up to the first CR or LF into line, excluding the terminator.
     * Returns the number of bytes consumed including the terminator, with CRLF counted as two. For
     * example, "ab\r\nc" puts "ab" in line and returns 4. At end of data without a terminator, all
     * remaining bytes are appended. An empty source returns 0.
     */
    public int readLineInto(long position,
                            ByteBuffer line)
                            throws SQLException
    {
        int nread = 0;
        byte[] buf = new byte[512];
        int nbytes = -1;
        boolean done = false;

        while (((nbytes = readAt(position, buf)) > 0) &&
                    !done) {
            position += nbytes;

            for (int i = 0; i < nbytes; i++) {
                nread++;

                // Reached end of line?
                if (buf[i] == '\r' || buf[i] == '\n') {
                    done = true;

                    if (buf[i] == '\r') {
                        // A CR as the last byte of the 512-byte chunk needs the next chunk to see
                        // whether an LF follows.
                        if (++i == nbytes)
                        {
                            i = 0;
                            nbytes = readAt(position, buf);
                        }
                        if (nbytes > 0 && buf[i] == '\n') {
                            nread++;
                        }
                    }

                    break;
                }
                else {
                    // Add byte to linebuf.
                    line.write(buf, i, 1);
                }
            }
        }
        return nread;
    }

    public void truncate(long size) throws SQLException {
        beginOp();
        try {
            setLength(size);
        } finally {
            endOp();
        }
    }

    // locking

    public abstract Handle lockRegion(Object requester,
                                    long offset,
                                    long size,
                                    boolean isShared,
                                    int timeout)
                          throws SQLException;

    public abstract boolean isRegionLocked(long offset,
                                     long size,
                                     boolean isShared)
                            throws SQLException;

    // unlock the region from offset to offset+size
    protected abstract void unlockRegion(long offset, long size)
                            throws SQLException;
}
