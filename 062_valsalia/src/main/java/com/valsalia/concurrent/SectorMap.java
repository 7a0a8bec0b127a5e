package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A stream stored in pieces of a file, as a compound document keeps an entry in a chain of
 * sectors: the file ranges in stream order. Stream positions are read through them.
 */
public class SectorMap {
    private long[] offsets = new long[8];
    private int[] lengths = new int[8];
    private int count;
    private int length;

    /** Appends the file range [offset, offset + len) to the end of the stream. */
    public void addRange(long offset, int len) {
        if (count > 0 && offsets[count - 1] + lengths[count - 1] == offset) {
            lengths[count - 1] += len;
        } else {
            if (count == offsets.length) {
                offsets = java.util.Arrays.copyOf(offsets, count * 2);
                lengths = java.util.Arrays.copyOf(lengths, count * 2);
            }
            offsets[count] = offset;
            lengths[count] = len;
            count++;
        }
        length += len;
    }

    /** Appends the file ranges that hold the bytes [pos, pos + len) of another stream. */
    public void addRangesFrom(SectorMap other, int pos, int len) {
        for (int i = 0; i < other.count && len > 0; i++) {
            if (pos >= other.lengths[i]) {
                pos -= other.lengths[i];
                continue;
            }
            int n = Math.min(len, other.lengths[i] - pos);
            addRange(other.offsets[i] + pos, n);
            len -= n;
            pos = 0;
        }
    }

    /** The stream's length in bytes. */
    public int getLength() {
        return length;
    }

    /**
     * Reads up to len bytes from stream position pos into data at off; returns the count read,
     * or -1 at or past the end of the stream.
     */
    public int readInto(int pos, byte[] data, int off, int len, FileAccess file) throws SQLException {
        if (pos >= length)
            return -1;
        int done = 0;
        for (int i = 0; i < count && done < len; i++) {
            if (pos >= lengths[i]) {
                pos -= lengths[i];
                continue;
            }
            int n = Math.min(len - done, lengths[i] - pos);
            int r = file.read(offsets[i] + pos, data, off + done, n);
            if (r <= 0)
                break;
            done += r;
            if (r < n)
                break;
            pos = 0;
        }
        return done;
    }
}
