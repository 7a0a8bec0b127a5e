/*
 * Maps a logical byte stream onto runs of a seekable input. Each run is a physical offset and a
 * length, kept in stream order, and totalSize is their sum. copyRange builds a list covering a
 * logical slice of another list. readBytes turns a logical position into physical reads. A cursor
 * remembers the logical start of the current run, so sequential reads need not rescan from the
 * first run; readBytes is synchronized because it moves that cursor.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.IntList;
import com.valsalia.io.SeekableInput;
import com.valsalia.util.LongList;

import java.sql.SQLException;

class SegmentList {

    private LongList offsets;
    private IntList lengths;
    private int totalSize;
    private int cursor;
    private int cursorIndex;

    protected int getSize() {
        return this.totalSize;
    }

    protected SegmentList() {
        this.offsets = new LongList(16);
        this.lengths = new IntList();
        this.cursor = 0;
        this.cursorIndex = 0;
    }

    protected void addRun(long offset, int length) {
        // Zero or negative lengths are ignored.
        if (length > 0) {
            int lastIdx = this.lengths.size() - 1;
            if (this.lengths.size() > 0) {
                long lastOffset = this.offsets.get(this.offsets.size() - 1);
                int lastLength = this.lengths.get(lastIdx);
                // a run that continues the previous one just extends it
                if (lastLength == (int) (offset - lastOffset)) {
                    // Example: run (100, 50) then addRun(150, 20) gives 150 - 100 == 50, so the
                    // run becomes (100, 70).
                    this.lengths.set(lastIdx, lastLength + length);
                    this.totalSize += length;
                    return;
                }
            }
            // Any other offset, even an earlier one, starts a new run.
            this.offsets.add(offset);
            this.lengths.add(length);
            this.totalSize += length;
        }
    }

    protected void copyRange(SegmentList src, int start, int length) {
        if (length > 0) {
            int index = 0;
            int segmentStart = 0;
            // segmentStart is the logical start of run index. Example: src runs
            // (1000,10),(2000,10) and copyRange(8, 5) add (1008, 2) from the first run, then
            // (2000, 3) from the second.
            while (index < src.lengths.size() && segmentStart <= start + length) {
                if (segmentStart + src.lengths.get(index) >= start) {
                    long offset = src.offsets.get(index) + start - segmentStart;
                    int count = src.lengths.get(index) - (start - segmentStart);
                    if (count > length) {
                        count = length;
                    }
                    this.addRun(offset, count);
                    length -= count;
                    if (length <= 0) {
                        return;
                    }
                    start += count;
                }
                segmentStart += src.lengths.get(index);
                index++;
            }
        }
    }

    protected synchronized int readBytes(int position, byte[] buffer, int bufferOffset, int length, SeekableInput input) throws SQLException {
        int read = 0;
        if (length > 0) {
            // The cursor only moves forward, so a read before it restarts from the first run.
            if (this.cursor > position) {
                this.cursor = 0;
                this.cursorIndex = 0;
            }
            // Same walk as copyRange, but the cursor persists across calls. An early return leaves
            // the cursor at the run just read, so the next sequential read starts there.
            while (this.cursorIndex < this.lengths.size() && this.cursor <= position + length) {
                if (this.cursor + this.lengths.get(this.cursorIndex) >= position) {
                    long offset = this.offsets.get(this.cursorIndex) + position - this.cursor;
                    int count = this.lengths.get(this.cursorIndex) - (position - this.cursor);
                    if (count > length) {
                        count = length;
                    }
                    // Reads count bytes at the computed physical offset.
                    input.read(offset, buffer, bufferOffset, count);
                    read += count;
                    length -= count;
                    if (length <= 0) {
                        return read;
                    }
                    bufferOffset += count;
                    position += count;
                }
                this.cursor += this.lengths.get(this.cursorIndex);
                this.cursorIndex++;
            }
        }
        // If the range runs past the last run, fewer bytes than asked are returned; the result is
        // 0 when length is not positive.
        return read;
    }

}
