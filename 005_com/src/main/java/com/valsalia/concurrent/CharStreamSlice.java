/*
 * Exposes a bounded range of another CharStream, reading through the source's positional readAt so
 * several slices can share one source without disturbing each other. position, start and end are
 * all source coordinates, and a slice of a slice is flattened onto the root source.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.CharStream;

public class CharStreamSlice implements CharStream {

    CharStream source;
    long position;
    long start;
    long end;

    public CharStreamSlice(CharStream source, long start, long length) {
        this.source = source;
        this.start = start;
        this.position = this.start;
        this.end = this.start + length;
    }

    public CharStreamSlice(CharStreamSlice source, long start, long length) {
        this.source = source.source;
        // start here is relative to the parent slice, so a slice starting at 10, sliced again at
        // 5, begins at 15 in the source.
        this.position = this.start = source.start + start;
        this.end = this.start + length;
    }

    @Override
    public int readChars(char[] chars, int offset, int length) throws SQLException {
        if (end == position) {
            return -1;
        }
        if (length > end - position) {
            length = (int) (end - position);
        }
        int count = source.readAt(position, chars, offset, length);
        if (count > 0) {
            position += count;
        }
        return count;
    }

    /**
     * position is an absolute source coordinate, not an offset from start, and the slice's own
     * cursor is left unchanged.
     */
    @Override
    public int readAt(long position, char[] buffer, int offset, int len) throws SQLException {
        if (this.end == position) {
            return -1;
        }
        if (len > this.end - position) {
            len = (int) (this.end - position);
        }
        int ret = source.readAt(position, buffer, offset, len);
        if(ret>0)
        {
            position+=ret;
        }
        return ret;
    }

    public String getName() {
        return source.getName();
    }

    /**
     * Closes nothing, leaving the shared source open.
     */
    public void close() throws SQLException {
    }

    public int readInt(int len) {
        if (this.position - this.start < len) {
            len = (int) (this.position - this.start);
        }
        this.position -= len;
        return len;
    }
}
