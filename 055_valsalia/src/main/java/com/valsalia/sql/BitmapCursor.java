/*
 * Walks the set bits of a PositionList bitmap as a chunked row source, and builds new cursors by
 * intersecting two bitmaps or a bitmap with an int sequence. The index field is the shared
 * position: next moves it to the following set bit, and chunkLength reports it.
 */
package com.valsalia.sql;

import com.valsalia.global.PositionList;
import com.valsalia.global.IntArrays;
import com.valsalia.global.IntSequence;

public class BitmapCursor extends ChunkedSource {
    protected PositionList bitmap;

    public BitmapCursor(String rowFormat, PositionList buffer) {
        // Passes the bitmap length shifted right by three, so a 64-bit bitmap gives 8.
        super(rowFormat, 0, buffer.length() >> 3);
        bitmap = buffer;
    }

    public int chunkCount() {
        return bitmap.length();
    }

    public int size() {
        return bitmap.count();
    }

    public int totalLength() {
        // Counts four for each int word of the backing array, so three words give 12.
        return bitmap.bits().length << 2;
    }

    public void rewind() {
        index = 0;
    }

    public boolean next() {
        int[] bits = bitmap.bits();
        int limit = bitmap.length();

        while (true) {
            // The index is raised before each test, and the scan returns false once it reaches the
            // bitmap length.
            if (++index >= limit)
                return false;
            if (IntArrays.getBit(bits, index) == 1)
                return true;
        }
    }

    protected int chunkLength() {
        return index;
    }

    public RowListCursor openStream(int alias) {
        return new PositionCursor(bitmap, true);
    }

    protected final static BitmapCursor intersect(String rowFormat,
                                                  BitmapCursor self,
                                                  BitmapCursor other) {
        return new BitmapCursor(rowFormat, PositionList.intersect(self.bitmap, other.bitmap));
    }

    protected final static BitmapCursor intersectRange(String rowFormat,
                                                       BitmapCursor self,
                                                       IntSequence other) {
        return new BitmapCursor(rowFormat, PositionList.intersectWithSet(self.bitmap, other));
    }

}
