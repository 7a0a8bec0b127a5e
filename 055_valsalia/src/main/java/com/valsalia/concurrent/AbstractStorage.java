/*
 * Defines a positioned byte store: subclasses supply a cursor (seek), sequential read and write
 * from it, length, truncate and a beginOp/endOp bracket, and this class builds position-addressed
 * operations on top of them. Each public positioned method runs beginOp, seek, the transfers, then
 * endOp in a finally block, so endOp runs even when a transfer throws. The byte and int helpers
 * reuse one scratch array. Region locking is left abstract and returns a LockHandle. Closing goes
 * through doClose, which finalize and both error helpers also reach.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class AbstractStorage {

    /**
     * Shared by readByte, writeByte and writeInt; each call overwrites it, so its contents only
     * hold until the next helper call.
     */
    protected byte[] scratch = new byte[4];

    public AbstractStorage() {}

    public abstract void seek(long pos) throws SQLException;

    public abstract int read(byte[] buf, int start, int len) throws SQLException;

    public abstract void write(byte[] buf, int start, int len) throws SQLException;

    protected abstract void beginOp() throws SQLException;

    protected abstract void endOp();

    public abstract void setAccessMode(int mode) throws SQLException;

    public abstract boolean hasFeature(int feature_flag) throws SQLException;

    protected abstract void doClose() throws SQLException;

    protected abstract void truncate(long length) throws SQLException;

    protected abstract long length() throws SQLException;

    /**
     * Read a byte from file/database store.
     */
    protected final int readByte() throws SQLException {
        // read may report 0 or -1, and both map to -1. The mask turns a 0xFF byte into 255, so it
        // cannot be mistaken for end of data.
        return read(scratch, 0, 1) > 0 ? (scratch[0] & 0xff) : -1;
    }

    protected final void writeByte(int i) throws SQLException {
        scratch[0] = (byte) i;
        write(scratch, 0, 1);
    }

    protected final void writeInt(int i) throws SQLException {
        ByteUtils.writeIntAt(i, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    public final int readAt(long pos, byte[] buf) throws SQLException {
        return readRangeAt(pos, buf, 0, buf.length);
    }

    public final void writeAt(long pos, byte[] buf) throws SQLException {
        writeRangeAt(pos, buf, 0, buf.length);
    }

    public void writeIntAt(long pos, int val) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeInt(val);
        } finally {
            endOp();
        }
    }

    public void writeStreamAt(long pos, InputStream stream)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            int l;
            byte[] buf = new byte[4096];

            // Copies in 4096-byte chunks until the stream reports -1. The stream is not closed
            // here, and chunks already written stay written if a later stream read fails.
            while ((l = stream.read(buf, 0, 4096)) != -1)
                write(buf, 0, l);
        } catch (IOException ioe) {
            throw SQLState.SQLException(null,
                    ioe,
                    393216);
        } finally {
            endOp();
        }
    }

    /**
     * Appends the whole of store to this one, starting at pos. Each source chunk comes from
     * store.readRangeAt, so the source brackets every chunk separately while this store stays
     * inside a single bracket.
     */
    public void copyFrom(long pos, AbstractStorage store) throws SQLException {
        beginOp();
        try {
            seek(pos);

            byte[] buf = new byte[4096];

            // the source is read from its beginning
            int readed;
            // The source is read from offset 0. Example: a 10000-byte source is copied as 4096,
            // 4096 and 1808 bytes, with from moving to 8192 and then 10000 before the source
            // returns -1.
            for (int from = 0; (readed = store.readRangeAt(from, buf, 0, 4096)) != -1; from += readed) {
                this.write(buf, 0, readed);
            }
        } finally {
            endOp();
        }
    }

    public final int readRangeAt(long pos, byte[] buf, int start, int len)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            return read(buf, start, len);
        } finally {
            endOp();
        }
    }

    public void writeRangeAt(long pos, byte[] buf, int start, int len)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            write(buf, start, len);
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

    public void readPairAt(long pos, byte[] buf1, byte[] buf2)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            // buf1 and buf2 are filled from consecutive bytes starting at pos. The counts returned
            // by read are not passed back to the caller.
            read(buf1, 0, buf1.length);
            read(buf2, 0, buf2.length);
        } finally {
            endOp();
        }
    }

    public void writePairAt(long pos, byte[] buf1, byte[] buf2)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            write(buf1, 0, buf1.length);
            write(buf2, 0, buf2.length);
        } finally {
            endOp();
        }
    }

    public void writeIntsAt(long pos, int val1, int val2, byte[] buf2)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            // Layout at pos is 4 bytes for val1, 4 bytes for val2, then buf2, all written inside
            // one bracket.
            writeInt(val1);
            writeInt(val2);
            write(buf2, 0, buf2.length);
        } finally {
            endOp();
        }
    }

    public void writeBytesAt(
            long pos,
            byte[] _5_bytes,
            byte _6th_byte)
            throws SQLException {
        beginOp();
        try {
            seek(pos);
            write(_5_bytes, 0, _5_bytes.length);
            writeByte(_6th_byte);
        } finally {
            endOp();
        }
    }

    public void close() throws SQLException {
        doClose();
    }

    /**
     * Returns the exception to report. If closing fails, the close exception becomes the head with
     * se chained after it; otherwise se comes back unchanged.
     */
    protected SQLException closeWith(SQLException se) {
        try {
            doClose();
        } catch (SQLException cse) {
            cse.setNextException(se);
            se = cse;
        }

        return se;
    }

    protected SQLException wrapIOException(IOException ioe) {
        // Only ioe.toString() is carried into the new exception. The store is then closed, and any
        // close failure is chained after it, which is the reverse order of closeWith.
        SQLException se = SQLState.SQLException(ioe.toString(),
                393216);

        try {
            doClose();
        } catch (SQLException cse) {
            se.setNextException(cse);
        }
        return se;
    }

    protected void finalize() throws SQLException {
        doClose();
    }

    public long getLength() throws SQLException {
        beginOp();
        try {
            return length();
        } finally {
            endOp();
        }
    }

    /**
     * @param offset    start position to search
     * @param dest      the writer to output byte
     * @return the number of bytes consumed, a \r\n terminator counting as 2
     */
    @SuppressWarnings("unused")
    public int readLineTo(long offset, ByteArrayBuilder dest) throws SQLException {

        // Bytes go to dest one at a time until a \r or \n is found. The delimiter itself is not
        // copied, and with no delimiter the rest of the store is consumed.
        final byte line_delimiter_this1 = '\r';
        final byte line_delimiter_this2 = '\n';

        int total = 0;
        boolean breaked = false;
        // Reads go through readAt in 512-byte chunks, each in its own beginOp/endOp bracket, and
        // offset advances by the count actually read.
        byte[] buf = new byte[1024 / 2];

        int charsread;
        while ((charsread = readAt(offset, buf)) > 0 && !breaked) {
            offset += charsread;
            for (int i = 0; i < charsread; i++) {
                total++;
                if (buf[i] == line_delimiter_this1 || buf[i] == line_delimiter_this2) {
                    breaked = true;
                    // After a \r, the next byte is checked for \n, and a fresh chunk is read if \r
                    // ended the current one. Example: "ab\r\ncd" puts "ab" into dest and returns
                    // 4, since a, b and \r count 3 and the \n adds one.
                    if (buf[i] == line_delimiter_this1) {
                        i++;
                        if (i == charsread) {
                            i = 0;
                            charsread = readAt(offset, buf);
                        }

                        if (charsread > 0 && buf[i] == line_delimiter_this2) {
                            total++;
                        }
                    }
                    break;
                }
                dest.write(buf, i, 1);
            }
        }

        return total;
    }

    public void truncateAt(long position) throws SQLException {
        beginOp();
        try {
            truncate(position);
        } finally {
            endOp();
        }
    }

    /*
     * Region locking; the returned LockHandle releases the lock.
     */
    public abstract LockHandle lock(Object owner,
                                    long position,
                                    long size,
                                    boolean shared,
                                    int timeout)
            throws SQLException;

    public abstract boolean isRegionFree(long position,
                                         long size,
                                         boolean shared)
            throws SQLException;

    protected abstract void unlock(long position, long size) throws SQLException;

}
