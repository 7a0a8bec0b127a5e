package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A sorted run of an external sort (RecordPageBuffer) in a temporary file. It is read and written
 * at byte positions through a window: a part of a buffer the caller lends with setBuffer. load(pos)
 * brings the block holding pos into the window, at offset + pos % size of the lent buffer; the
 * other calls copy in and out of the caller's arrays. Without a window, calls go to the file.
 */
public class SpillFile {
    private final OpenOptions options;
    private ChunkBuffer file;
    private long length;

    private byte[] window;
    private int windowOffset;
    private int windowSize;
    /** File position of the window's first byte, -1 when the window holds nothing. */
    private long windowStart = -1;
    private boolean dirty;

    public SpillFile(OpenOptions options) {
        this.options = options;
    }

    /** Lends the window; what the old window held unwritten is written first. */
    public void setBuffer(byte[] buffer, int offset, int size) throws SQLException {
        flush();
        window = buffer;
        windowOffset = offset;
        windowSize = size;
        windowStart = -1;
    }

    public long length() throws SQLException {
        return length;
    }

    /** Brings the block holding pos into the window. */
    public void load(long pos) throws SQLException {
        if (window == null || windowSize <= 0)
            return;
        long start = pos - pos % windowSize;
        if (start == windowStart)
            return;
        flush();
        int n = 0;
        if (file != null && start < length) {
            int wanted = (int) Math.min(windowSize, length - start);
            while (n < wanted) {
                int r = file.readRange(start + n, window, windowOffset + n, wanted - n);
                if (r <= 0)
                    break;
                n += r;
            }
        }
        windowStart = start;
    }

    /** Copies up to len bytes from pos; -1 at the end. */
    public int read(long pos, byte[] buffer, int offset, int len) throws SQLException {
        if (pos >= length)
            return -1;
        len = (int) Math.min(len, length - pos);
        int done = 0;
        while (done < len) {
            if (window == null || windowSize <= 0) {
                flush();
                int r = file.readRange(pos + done, buffer, offset + done, len - done);
                if (r <= 0)
                    break;
                done += r;
                continue;
            }
            load(pos + done);
            int at = (int) (pos + done - windowStart);
            int n = Math.min(len - done, windowSize - at);
            System.arraycopy(window, windowOffset + at, buffer, offset + done, n);
            done += n;
        }
        return done;
    }

    public void write(long pos, byte[] buffer, int offset, int len) throws SQLException {
        int done = 0;
        while (done < len) {
            if (window == null || windowSize <= 0) {
                ensureFile().writeRange(pos, buffer, offset, len);
                done = len;
                break;
            }
            load(pos + done);
            int at = (int) (pos + done - windowStart);
            int n = Math.min(len - done, windowSize - at);
            System.arraycopy(buffer, offset + done, window, windowOffset + at, n);
            dirty = true;
            done += n;
            // The length grows as each block is filled, so the flush a following block's load
            // makes writes this one whole.
            if (pos + done > length)
                length = pos + done;
        }
        if (pos + len > length)
            length = pos + len;
    }

    /** Writes the window's unwritten bytes to the file. */
    public void flush() throws SQLException {
        if (dirty && windowStart >= 0) {
            int n = (int) Math.min(windowSize, length - windowStart);
            if (n > 0)
                ensureFile().writeRange(windowStart, window, windowOffset, n);
        }
        dirty = false;
    }

    /** Drops the run and its file; the file is temporary, so a failing close is ignored. */
    public void close() {
        dirty = false;
        window = null;
        windowStart = -1;
        length = 0;
        if (file != null) {
            ChunkBuffer f = file;
            file = null;
            try {
                f.close();
            }
            catch (SQLException ignore) {
            }
        }
    }

    private ChunkBuffer ensureFile() throws SQLException {
        if (file == null)
            file = StorageFactory.createTempBuffer("HXTT", options);
        return file;
    }
}
