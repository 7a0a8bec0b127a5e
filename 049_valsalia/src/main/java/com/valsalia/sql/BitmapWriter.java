package com.valsalia.sql;

import com.valsalia.global.BatchResult;
import com.valsalia.global.BitmapSet;

/**
 * The bitmap counterpart of SizedBuffer.pushTo and pullFrom, which IndexedRowSet calls when its
 * result is a BitmapSet: an index key's records are added to the bitmap, or taken out of it.
 */
final class BitmapWriter {
    private BitmapWriter() {
    }

    private static BatchResult recordsOf(BatchEntry entry) {
        if (entry instanceof BatchEntryGroup)
            return ((BatchEntryGroup) entry).counts.toBatchResult();
        return ((SizedBuffer) entry).flags;
    }

    static void pushTo(BitmapSet dest, BatchEntry entry) {
        BatchResult records = recordsOf(entry);
        for (int i = 0; i < records.size(); i++)
            dest.set(records.get(i));
    }

    static void pullFrom(BitmapSet src, BatchEntry entry) {
        BatchResult records = recordsOf(entry);
        for (int i = 0; i < records.size(); i++)
            src.clear(records.get(i));
    }
}
