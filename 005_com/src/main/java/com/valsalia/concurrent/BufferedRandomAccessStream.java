/*
 * Presents a byte store as a seekable stream whose offset 0 maps to store offset baseOffset.
 * Single bytes are served through a 1024-byte read buffer. Bulk reads drain whatever is buffered
 * and then read the rest directly from the store. Writes drop the buffer and go straight to the
 * store. The current offset is position plus bufferPos, and every path that leaves the buffer
 * first folds bufferPos into position, so the offset survives the switch.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

// BufferedRandomAccessStream - Input/output stream backed by a random-access store with a read buffer.
//
// Depends on:
//   AbstractBinaryStream, AbstractByteStore, SqlErrors
public class BufferedRandomAccessStream extends AbstractBinaryStream {

    private static final int BUFFER_SIZE = 1024;

    private AbstractByteStore source;

    private byte readBuffer[];

    /**
     * Count of valid bytes in readBuffer. A value of 0 means empty, so the next readRawByte
     * refills it.
     */
    private int bufferLength;

    /**
     * Added to every store offset; getLength subtracts it from the store end.
     */
    private long baseOffset;

    /**
     * position is the stream offset of readBuffer[0]; the current offset is position + bufferPos.
     */
    private transient long position;

    /**
     * Index of the next unread byte, kept within 0..bufferLength.
     */
    private transient int bufferPos;

    public BufferedRandomAccessStream(AbstractByteStore src) {
        this(src, 0L);
    }

    public BufferedRandomAccessStream(AbstractByteStore src, long base) {
        source = src;
        baseOffset = base;
        readBuffer = new byte[BUFFER_SIZE];
    }

    /**
     * Example: a store ending at 5000 with base 1000 gives a length of 4000.
     */
    public long getLength() throws SQLException {
        return source.getEnd() - baseOffset;
    }

    public long getPosition() throws SQLException {
        return position + bufferPos;
    }

    /**
     * A target inside the buffered window only moves bufferPos. With position 2048 and
     * bufferLength 1024, seek(2500) sets bufferPos to 452 without reading the store. Any other
     * target empties the buffer, so the next read fetches from pos.
     */
    public void seek(long pos) throws SQLException {
        if (position <= pos && pos < position + bufferLength) {
            bufferPos = (int) (pos - position);
            return;
        }

        position = pos;

        bufferPos = 0;
        bufferLength = 0;
    }

    /**
     * May return fewer than len bytes. If the store read returns 0 or less, only the buffered part
     * counts, which can be 0. Example: with 100 bytes left in the buffer and len 300, it copies
     * 100 bytes and then reads 200 from the store at baseOffset + position.
     */
    public int readBytes(byte b[], int off, int len) throws SQLException {
        int n = 0;

        if (bufferPos < bufferLength) {
            n = bufferLength - bufferPos;

            if (n > len) {
                n = len;
            }

            System.arraycopy(readBuffer, bufferPos, b, off, n);
            bufferPos += n;
            off += n;
            len -= n;
        }

        // The rest of a large read goes straight to the source and skips readBuffer.
        if (len > 0) {
            // Consumed buffer bytes are folded into position before the buffer is dropped, so the
            // direct read starts at the current offset.
            position += bufferPos;
            bufferPos = bufferLength = 0;

            int nOfByte3 = source.readRange(baseOffset + position, b, off, len);

            if (nOfByte3 > 0) {
                n += nOfByte3;
                position += nOfByte3;
            }

        }

        return n;
    }

    public int readRawByte() throws SQLException {
        // A store read of 0 retries the refill, while a negative result returns -1 as end of data.
        while (bufferPos >= bufferLength) {
            position += bufferPos;
            bufferPos = bufferLength = 0;

            int nOfByte3 = source.readRange(baseOffset + position, readBuffer, 0, BUFFER_SIZE);

            if (nOfByte3 > 0) {
                bufferLength = nOfByte3;
                break;
            }

            if (nOfByte3 == 0) {
                continue;
            } else {
                return -1;
            }
        }

        if (bufferPos < bufferLength) {
            return readBuffer[bufferPos++] & 0xff;
        } else {
            return -1;
        }
    }

    /**
     * Steps back inside the buffer when it can. At a buffer start it seeks to position - 1, which
     * empties the buffer and moves the offset back one. At offset 0 it throws.
     */
    public void unreadByte() throws SQLException {
        if (bufferPos > 0 && bufferLength > 0) {
            --bufferPos;
        } else if (position > 0) {
            seek(position - 1);
        } else {
            throw SqlErrors.createSqlException("Met BOF but need to rollback more data", 139264);
        }
    }

    /**
     * The buffer is dropped so later reads cannot return stale bytes. The write lands at the
     * current offset, and the offset then moves past it.
     */
    public void writeBytes(byte b[], int off, int len) throws SQLException {
        position += bufferPos;
        bufferPos = 0;
        bufferLength = 0;

        source.writeBytesAt(baseOffset + position, b, off, len);
        position += len;
    }

    /**
     * Absolute offsets relative to baseOffset, leaving position and the buffer untouched; readAt
     * works the same way.
     */
    public void writeAt(long offset, byte b[], int off, int len) throws SQLException {
        source.writeBytesAt(baseOffset + offset, b, off, len);
    }

    public int readAt(long offset, byte b[], int off, int len) throws SQLException {
        return source.readRange(baseOffset + offset, b, off, len);
    }

    /**
     * The copy shares the store and base but starts at offset 0 with an empty buffer.
     */
    public Object clone() {
        return new BufferedRandomAccessStream(source, baseOffset);
    }

    /**
     * Cuts the store at baseOffset + len.
     */
    public void setLength(long len) throws SQLException {
        source.truncate(baseOffset + len);
    }
}
