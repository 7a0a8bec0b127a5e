package com.dorlafen.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.LongList;

/**
 * The pieces of one large value in its side file, in order: each piece is the file offset and
 * size of a block's data, as LobStore collects them along the block chain. Read-only BLOBs and
 * CLOBs read the value through it.
 */
public class SegmentList {
    private final LongList offsets = new LongList(8L);
    private final LongList ends = new LongList(8L);
    private long length;

    /** Adds the next piece of the value: size bytes at offset in the file. */
    public void add(byte kind, long offset, int size, boolean fixed) {
        offsets.add(offset);
        length += size;
        ends.add(length);
    }

    /** The value's length in bytes. */
    public long getLength() {
        return length;
    }

    /** The number of pieces. */
    public int getBlockCount() {
        return offsets.size();
    }

    /**
     * Appends the bytes of piece index to buffer and gives the index of the piece read.
     */
    public int readBlock(int index, ByteBuilder buffer, FileHandle file) throws SQLException {
        long start = index == 0 ? 0 : ends.get(index - 1);
        int size = (int) (ends.get(index) - start);
        int at = buffer.size();
        buffer.ensureCapacity(at + size);
        file.read(offsets.get(index), buffer.getBuffer(), at, size);
        buffer.setSize(at + size);
        return index;
    }

    /**
     * Copies up to len bytes of the value from position pos (0-based) into b at off, across the
     * pieces; gives the number of bytes copied.
     */
    public int readBytes(int pos, byte[] b, int off, int len, FileHandle file) throws SQLException {
        int done = 0;
        long start = 0;
        for (int i = 0; i < offsets.size() && done < len; i++) {
            long end = ends.get(i);
            if (pos + done < end) {
                int from = (int) (pos + done - start);
                int n = (int) Math.min(len - done, end - start - from);
                file.read(offsets.get(i) + from, b, off + done, n);
                done += n;
            }
            start = end;
        }
        return done;
    }
}
