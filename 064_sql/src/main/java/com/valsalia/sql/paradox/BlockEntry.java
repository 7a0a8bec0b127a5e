package com.valsalia.sql.paradox;

import com.valsalia.util.Bytes;
import com.valsalia.util.ObjectList;

/**
 * A free region of a Paradox LOB file, as listed in its header and chain blocks: 6 bytes each, a
 * 3-byte offset and a 2-byte size in 256-byte units and a type (2 for small, 3 for large regions).
 */
class BlockEntry {
    int type;
    long offset;
    long size;

    /** Reads up to max entries from buffer at offset into blocks; an empty entry ends the list. */
    static void readEntries(int max, ObjectList blocks, byte[] buffer, int offset) {
        for (int i = 0; i < max && offset + 6 <= buffer.length; i++, offset += 6) {
            long at = (Bytes.readInt(buffer, offset, 3) & 0xffffffL) * 256;
            long size = (Bytes.readInt(buffer, offset + 3, 2) & 0xffffL) * 256;
            if (at == 0 && size == 0) {
                break;
            }
            BlockEntry e = new BlockEntry();
            e.offset = at;
            e.size = size;
            e.type = buffer[offset + 5];
            blocks.add(e);
        }
    }

    /** Writes entries of blocks from start, at most max; returns how many were written. */
    static int writeEntries(int max, byte[] buffer, int offset, ObjectList blocks, int start) {
        int n = 0;
        for (int i = start; i < blocks.size() && n < max && offset + 6 <= buffer.length; i++, n++, offset += 6) {
            BlockEntry e = (BlockEntry) blocks.get(i);
            Bytes.writeLong(e.offset / 256, buffer, offset, 3);
            Bytes.writeLong(e.size / 256, buffer, offset + 3, 2);
            buffer[offset + 5] = (byte) e.type;
        }
        return n;
    }
}
