/*
 * Keeps one window of bytes in memory in front of a lazily created TempFile, serving as a
 * write-behind buffer and a block read cache. bufferStart and bufferEnd are the absolute positions
 * held in buffer from bufferOffset on, with -1 meaning nothing is held. dirty marks a window not
 * yet written to the TempFile. Writes extend a dirty window when they touch it and otherwise flush
 * it first. When a TempFile exists, reads flush first and then load blocks aligned to
 * bufferLength.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;

import java.io.File;
import java.sql.SQLException;

public class BlockBuffer {

    private File file;
    private TempFile backing = null;

    private byte[] buffer;
    private int bufferOffset;
    private int bufferLength;
    private int maxLength;

    private boolean dirty = false;

    private long bufferStart = -1;
    private long bufferEnd = -1;

    public BlockBuffer(File file) {
        this.file = file;
    }

    /**
     * Starts with a 4096-byte array; maxLength bounds how far write may grow it.
     */
    public BlockBuffer(File file, int maxLength) {
        this(file);
        bufferStart = bufferEnd = -1;
        buffer = new byte[4096];
        bufferLength = 4096;
        this.maxLength = maxLength;
        bufferOffset = 0;
    }

    public void replaceBuffer(byte[] buffer, int offset, int len)
            throws SQLException {
        // Pending bytes are flushed from the old array before the window is cleared, so none are
        // lost when the array is swapped.
        flush();
        bufferStart = bufferEnd = -1;
        this.buffer = buffer;
        bufferOffset = offset;
        bufferLength = len;
    }

    protected void finalize() {
        close();
    }

    public void close() {
        if (backing != null) {
            // Only the TempFile is cleaned up; a dirty window is not flushed here.
            backing.cleanup();
            backing = null;
        }
        file = null;
        buffer = null;
    }

    public void flush() throws SQLException {
        if (dirty) {
            if (backing == null)
                backing = new TempFile(file);

            // Writes the whole window: bufferStart 100 and bufferEnd 149 give 50 bytes at 100. The
            // window stays loaded afterwards for later reads.
            backing.write(bufferStart, buffer, bufferOffset,
                    (int) (bufferEnd - bufferStart) + 1);
            dirty = false;
        }
    }

    public long length() throws SQLException {
        long len = 0;
        if (backing != null)
            len = backing.length();

        // A dirty window reaching past the TempFile's end extends the length to bufferEnd + 1.
        if (dirty && bufferEnd + 1 > len)
            len = bufferEnd + 1;

        return len;
    }

    public void truncate(long len) throws SQLException {
        if (len < bufferLength) {
            if (dirty) {
                if (bufferEnd + 1 > len)
                    bufferEnd = len - 1;
            }
            if (backing != null) {
                backing.truncate(len);
            }
        } else {
            flush();
            backing.truncate(len);
        }
        // A held range reaching past the new end is cut, so no read returns bytes beyond it.
        if (!dirty && bufferEnd >= len)
            bufferEnd = len - 1;
    }

    public void write(long pos, byte[] source, int offset, int len)
            throws SQLException {
        if (dirty) {
            // Appends in place only if pos is inside the window or just after it and the result
            // fits the array. For a dirty window 0..99, 50 bytes at 100 give bufferEnd 149, while
            // a write at 300 flushes first.
            if (pos < bufferStart || pos > (bufferEnd + 1)
                    || bufferLength < (int) (pos - bufferStart) + len)
                flush();
            else {
                System.arraycopy(source, offset, buffer, bufferOffset
                        + (int) (pos - bufferStart), len);
                if (pos + len - 1 > bufferEnd)
                    bufferEnd = pos + len - 1;
                return;
            }
        }

        // A write larger than the array grows it to len + 8192, but only while len stays below
        // maxLength - 8192.
        if (len > bufferLength && len < maxLength - 8192) {
            buffer = ArrayUtil.grow(buffer, 0, bufferLength, len + 8192);
            bufferLength = buffer.length;
        }

        if (len <= bufferLength) {
            System.arraycopy(source, offset, buffer, bufferOffset, len);
            dirty = true;
            bufferStart = pos;
            bufferEnd = bufferStart + len - 1;
        } else {
            if (backing == null)
                backing = new TempFile(file);

            // Too large to buffer, so it goes straight to the TempFile. An overlapping window is
            // dropped so reads cannot return its older bytes.
            backing.write(pos, source, offset, len);
            if (pos <= bufferEnd && (pos + len) > bufferStart)
                bufferStart = bufferEnd = -1;
        }
    }

    public int read(long pos, byte[] dest, int offset, int len)
            throws SQLException {
        int total = -1;

        // With no TempFile, only the window can answer, and a position outside it gives -1.
        if (backing == null) {
            if (pos >= bufferStart && pos <= bufferEnd)
                total = (int) (bufferEnd - pos) + 1;
            else
                return -1;
        } else {
            flush();

            if (pos >= bufferStart && pos <= bufferEnd)
                total = (int) (bufferEnd - pos) + 1;
            else {
                // Loads the block holding pos, aligned to the array size: with bufferLength 4096,
                // pos 5000 loads from 4096.
                long posStart = (pos / bufferLength) * bufferLength;
                int fill = backing.read(posStart, buffer, bufferOffset,
                        bufferLength);
                bufferStart = posStart;
                bufferEnd = bufferStart + fill - 1;
                if (pos < bufferStart || pos > bufferEnd)
                    return -1;
                total = (int) (bufferEnd - pos) + 1;
            }
        }

        if (total >= len) {
            System.arraycopy(buffer, bufferOffset
                    + (int) (pos - bufferStart), dest, offset, len);
            return len;
        }

        System.arraycopy(buffer,
                bufferOffset + (int) (pos - bufferStart), dest,
                offset, total);

        // The remainder comes from a recursive read starting just past the window; a -1 from it
        // leaves the partial count.
        int temp = read(bufferEnd + 1, dest, offset + total, len
                - total);

        if (temp > 0)
            total += temp;

        return total;
    }

    /**
     * make buffer allocated at the position
     */
    public void ensureLoaded(long pos) throws SQLException {
        if (dirty)
            flush();

        if (pos < bufferStart || pos > bufferEnd) {
            long posStart = (pos / bufferLength) * bufferLength;

            int fill = backing.read(posStart, buffer, bufferOffset,
                    bufferLength);

            bufferStart = posStart;
            bufferEnd = bufferStart + fill - 1;
        }
    }

}
