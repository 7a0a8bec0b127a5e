package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A stream made of pieces of another one: blocks (offset and length in the underlying stream)
 * put one after another. Reads map their positions to those blocks.
 */
public class VirtualFile {
    private long[] offsets = new long[16];
    private int[] lengths = new int[16];
    private int count;
    private long length;

    public VirtualFile() {
    }

    /** Appends len bytes of the underlying stream from offset. */
    public void addBlock(long offset, int len) {
        if (count == offsets.length) {
            offsets = java.util.Arrays.copyOf(offsets, count << 1);
            lengths = java.util.Arrays.copyOf(lengths, count << 1);
        }
        // a block that continues the last one extends it
        if (count > 0 && offsets[count - 1] + lengths[count - 1] == offset) {
            lengths[count - 1] += len;
        } else {
            offsets[count] = offset;
            lengths[count] = len;
            count++;
        }
        length += len;
    }

    /** Appends len bytes of another view from its position off (the same underlying stream). */
    public void addRange(VirtualFile base, long off, int len) {
        long pos = off;
        int left = len;
        for (int i = 0; i < base.count && left > 0; i++) {
            if (pos >= base.lengths[i]) {
                pos -= base.lengths[i];
                continue;
            }
            int n = (int) Math.min(left, base.lengths[i] - pos);
            addBlock(base.offsets[i] + pos, n);
            left -= n;
            pos = 0;
        }
    }

    public long length() {
        return length;
    }

    /** Reads up to size bytes at position of this view from stream; -1 past the end. */
    public int read(long position, byte[] buf, int offset, int size, ByteStream stream) throws SQLException {
        if (position >= length) {
            return -1;
        }
        int done = 0;
        long pos = position;
        for (int i = 0; i < count && done < size; i++) {
            if (pos >= lengths[i]) {
                pos -= lengths[i];
                continue;
            }
            int n = (int) Math.min(size - done, lengths[i] - pos);
            int got = stream.readBytes(offsets[i] + pos, buf, offset + done, n);
            if (got <= 0) {
                break;
            }
            done += got;
            if (got < n) {
                break;
            }
            pos = 0;
        }
        return done;
    }
}
