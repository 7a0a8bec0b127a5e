/*
 * Caches one window of a file in a byte array and turns positioned reads and writes into calls on
 * a FileUtils channel that is opened lazily. Writes collect in the window while they stay
 * contiguous and fit; anything else flushes first. Reads flush pending bytes, then load the
 * aligned bufferSize block around the requested position. The window is the inclusive range
 * bufferStart..bufferEnd, where -1 for both means nothing is cached, and dirty marks bytes not yet
 * written to the channel.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

public class BufferedBlockCache {

    private File file;

    private FileUtils channel = null;

    private byte buffer[];

    private int bufferOffset, bufferSize;

    private boolean dirty = false;

    private long bufferStart = -1, bufferEnd = -1;

    public BufferedBlockCache(File file) {
        this.file = file;
    }

    public BufferedBlockCache(File file, int bufferSize) throws SQLException {
        this(file);
        setBuffer(new byte[bufferSize], 0, bufferSize);
    }

    /**
     * Pending bytes are flushed from the old array before the switch, so nothing is lost; the new
     * array starts with an empty window.
     */
    public void setBuffer(byte[] buffer, int offset, int length) throws SQLException {
        flushBuffer();
        bufferEnd = bufferStart = -1;
        this.buffer = buffer;
        this.bufferOffset = offset;
        this.bufferSize = length;
    }

    protected void finalize() {
        release();
    }

    public void release() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
        file = null;
        buffer = null;
    }

    /**
     * The window is inclusive, so its length is bufferEnd - bufferStart + 1; for a cache that has
     * only been written to, this is where the channel first gets opened.
     */
    public void flushBuffer() throws SQLException {
        if (dirty) {
            if (channel == null) {
                channel = new FileUtils(file);
            }
            channel.write(bufferStart, buffer, bufferOffset, (int) (bufferEnd - bufferStart) + 1);
            dirty = false;
        }
    }

    public long length() throws SQLException {
        long nativeFileLength = 0;
        if (channel != null) {
            nativeFileLength = channel.length();
        }
        // Dirty bytes past the end of the file still count: with 1000 bytes on disk and a dirty
        // window ending at 1499, the result is 1500.
        return dirty && bufferEnd + 1 > nativeFileLength ? bufferEnd + 1 : nativeFileLength;
    }

    protected void truncate(long newLength) throws SQLException {
        if (newLength < bufferSize) {
            if (dirty && bufferEnd + 1 > newLength) {
                if (bufferStart >= newLength) {
                    dirty = false;
                    bufferStart = bufferEnd = -1;
                } else {
                    bufferEnd = newLength - 1;
                }
            }
            if (channel != null) {
                channel.close();
                channel = null;
            }
        } else {
            flushBuffer();
            if (channel == null) {
                channel = new FileUtils(file);
            }
            channel.setLength(newLength);
        }
    }

    public void write(long filePos, byte b[], int offset, int length) throws SQLException {
        if (dirty) {
            // Extends the dirty window when the write starts inside it or right after its end and
            // still fits: with bufferStart 100, bufferEnd 149 and bufferSize 100, a 40-byte write
            // at 150 lands at buffer offset 50 and moves bufferEnd to 189.
            if (filePos >= bufferStart && filePos <= bufferEnd + 1 && bufferSize >= (int) (filePos - bufferStart) + length) {
                System.arraycopy(b, offset, buffer, bufferOffset + (int) (filePos - bufferStart), length);
                long realEnd = filePos + length - 1;
                if (realEnd > bufferEnd) {
                    bufferEnd = realEnd;
                }
                return;
            }
            flushBuffer();
        }
        // After a flush the window is reused from offset zero. A write larger than the buffer goes
        // straight to the channel, and any cached window it overlaps is dropped so a later read
        // reloads it.
        if (length <= bufferSize) {
            System.arraycopy(b, offset, buffer, bufferOffset, length);
            dirty = true;
            bufferStart = filePos;
            bufferEnd = bufferStart + length - 1;
        } else {
            if (channel == null) {
                channel = new FileUtils(file);
            }
            channel.write(filePos, b, offset, length);
            if (filePos <= bufferEnd && filePos + length > bufferStart) {
                // cached && overlay
                bufferStart = bufferEnd = -1;
            }
        }
    }

    public int read(long startPos, byte b[], int offset, int length) throws SQLException {
        // Without an open channel, only bytes already in the window can be served; a position
        // outside it gives -1.
        if (channel == null) {
            if (startPos < bufferStart || startPos > bufferEnd) {
                return -1;
            }
        } else {
            flushBuffer();
            if (startPos < bufferStart || startPos > bufferEnd) {
                // Loads the aligned block that holds startPos: with bufferSize 4096 and startPos
                // 5000 the block starts at 4096. A read that ends before startPos leaves it
                // outside the window and gives -1.
                long start = (startPos / bufferSize) * bufferSize;
                int bytesRead = channel.read(start, buffer, bufferOffset, bufferSize);
                bufferStart = start;
                bufferEnd = start + bytesRead - 1;
                if (startPos < bufferStart || startPos > bufferEnd) {
                    return -1;
                }
            }
        }
        int size = ((int) (bufferEnd - startPos)) + 1;
        if (size >= length) {
            System.arraycopy(buffer, bufferOffset + (int) (startPos - bufferStart), b, offset, length);
            return length;
        } else {
            System.arraycopy(buffer, bufferOffset + (int) (startPos - bufferStart), b, offset, size);
            // The rest comes from the next block by recursion; if that returns -1 or nothing, only
            // the bytes copied so far are counted.
            length = read(bufferEnd + 1, b, offset + size, length - size);
            if (length > 0) {
                size += length;
            }
            return size;
        }
    }

    public void fill(long filePos) throws SQLException {
        if (dirty) {
            flushBuffer();
        }
        if (filePos < bufferStart || filePos > bufferEnd) {
            // Uses the same aligned load as read; the channel must already be open here.
            long start = (filePos / bufferSize) * bufferSize;
            int length = channel.read(start, buffer, bufferOffset, bufferSize);
            bufferStart = start;
            bufferEnd = bufferStart + length - 1;
        }
    }
}
